/*
 * Converts the theme one to one between wire and domain enums.
 */
package app.challenges

import app.challenges3.AppTheme
import com.melvetor.api.retrofit.base.RetrofitMapper

internal class ThemeMapper : RetrofitMapper<AppTheme, ThemeEntity> {

    /**
     * This method handles only non-null values. ActivityMapper substitutes AppTheme.NONE itself
     * when the wire theme is null, so null never reaches here.
     */
    override fun toDomain(entity: ThemeEntity) = when (entity) {
        ThemeEntity.NONE -> AppTheme.NONE
        ThemeEntity.DARK -> AppTheme.DARK
        ThemeEntity.LIGHT -> AppTheme.LIGHT
    }

    override fun toRetrofit(entity: AppTheme) = when (entity) {
        AppTheme.NONE -> ThemeEntity.NONE
        AppTheme.DARK -> ThemeEntity.DARK
        AppTheme.LIGHT -> ThemeEntity.LIGHT
    }
}
