/*
 * Converts a user between the network model RetrofitUser and app.model.User by copying id, email,
 * both names, the terms flag and the active flag by name in each direction. No value is checked,
 * defaulted or transformed.
 */
package app.account

import com.melvetor.api.retrofit.base.RetrofitMapper

class UserMapper : RetrofitMapper<app.model.User, app.account.RetrofitUser> {

    override fun toDomain(retrofit: app.account.RetrofitUser) = app.model.User(
        id = retrofit.id,
        email = retrofit.email,
        firstName = retrofit.firstName,
        lastName = retrofit.lastName,
        tosAgreed = retrofit.tosAgreed,
        isActive = retrofit.isActive
    )

    override fun toRetrofit(domain: app.model.User) = RetrofitUser(
            id = domain.id,
            email = domain.email,
            firstName = domain.firstName,
            lastName = domain.lastName,
            tosAgreed = domain.tosAgreed,
            isActive = domain.isActive
    )
}
