/*
 * Maps a lazy-list index to the content type of that item.
 */
package app.dalralor.seniorcalendar

class SearchItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
