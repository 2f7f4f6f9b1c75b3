/*
 * Makes app.model's AppInstall and User usable under the accounts package.
 */
package accounts

typealias AppInstall = app.model.AppInstall
typealias User = app.model.User
