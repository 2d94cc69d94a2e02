/*
 * Maps a lazy-list index to the key of the item there.
 */
package app.dalralor.seniorcalendar

class SearchItemKey<T>(private val key: (T) -> Any, private val items: List<T>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
