/*
 * Converts a challenge creator between domain and wire form; only the name is carried across in
 * either direction.
 */
package app.challenges

import app.challenges3.CreatorInfo
import com.melvetor.api.retrofit.base.RetrofitMapper

internal class CreatorMapper : RetrofitMapper<CreatorInfo, RetrofitCreator> {

    override fun toDomain(entity: RetrofitCreator) = CreatorInfo(
            name = entity.name
    )

    override fun toRetrofit(entity: CreatorInfo) = RetrofitCreator(
            name = entity.name
    )
}
