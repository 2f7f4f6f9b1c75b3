/*
 * Converts an app install between the domain model app.model.AppInstall and the Gson-annotated
 * RetrofitAppInstall by copying the six install fields by name in each direction, with no checks
 * or changes on the way.
 */
package app.account

import com.melvetor.api.retrofit.base.RetrofitMapper

class AppInstallMapper : RetrofitMapper<app.model.AppInstall, app.account.RetrofitAppInstall> {

    override fun toDomain(retrofit: app.account.RetrofitAppInstall) = app.model.AppInstall(
        token = retrofit.token,
        installId = retrofit.installId,
        pushToken = retrofit.pushToken,
        appVersion = retrofit.appVersion,
        brand = retrofit.brand,
        osVersion = retrofit.osVersion
    )

    /**
     * The device field is not passed, so every object built here keeps its default device value of
     * 0.
     */
    override fun toRetrofit(domain: app.model.AppInstall) = app.account.RetrofitAppInstall(
        token = domain.token,
        installId = domain.installId,
        pushToken = domain.pushToken,
        appVersion = domain.appVersion,
        brand = domain.brand,
        osVersion = domain.osVersion
    )
}
