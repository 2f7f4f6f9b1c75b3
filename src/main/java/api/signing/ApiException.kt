package api.signing

/**
 * An HTTP error answer of the API: its status code and the error body.
 */
class ApiException(val statusCode: Int, message: String) : Exception(message)
