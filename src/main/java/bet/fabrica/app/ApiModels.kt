package bet.fabrica.app

/** Body of login: the seller's user name and password (the operator code goes in a header). */
data class LoginRequest(val username: String, val password: String)

/** Body of sendLocation: the device position. */
data class LocationRequest(val lat: Double, val lng: Double)

/** A reply that carries only the server's message. */
data class MessageResponse(val message: String?)

/** Reply of getRegulation: the regulation text. */
data class RegulationContent(val content: String?)

/** Body of getPaymentStatus: the payment reference of a PIX bet. */
data class PaymentStatusRequest(val reference: String)

/** Reply of getPaymentStatus: status is true once the payment was identified. */
data class PaymentStatusResponse(val status: Boolean?)

/** Reply of changePassword. */
data class ChangePassResponse(val message: String?)
