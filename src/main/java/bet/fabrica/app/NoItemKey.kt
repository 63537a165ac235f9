package bet.fabrica.app

/**
 * A key function that returns null for every item it is given.
 */
object NoItemKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
