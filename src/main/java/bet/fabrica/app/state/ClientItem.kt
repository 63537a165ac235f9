package bet.fabrica.app.state

/** A client of the seller as the client manager lists it. */
data class ClientItem(val id: String, val name: String)

/** Body of addClient: the new client's name. */
data class ClientCreate(val name: String)
