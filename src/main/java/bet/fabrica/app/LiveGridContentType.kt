package bet.fabrica.app

// Resolves the lazy-list content type of the item at the given index.
class LiveGridContentType(
  val contentType: (Any?) -> Any?,
  val items: List<Any?>
) : (Int) -> Any? {
  override fun invoke(i: Int): Any? {
    // Items that share a content type can reuse each other's composition while scrolling.
    return contentType(items[i])
  }
}
