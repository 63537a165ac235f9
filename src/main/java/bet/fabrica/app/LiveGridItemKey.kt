package bet.fabrica.app

// Resolves the lazy-list key of the item at the given index.
class LiveGridItemKey(
  val key: (Any?) -> Any?,
  val items: List<Any?>
) : (Int) -> Any? {
  override fun invoke(i: Int): Any? {
    // Lazy list keys must be unique, so duplicate results from key make Compose throw.
    return key(items[i])
  }
}
