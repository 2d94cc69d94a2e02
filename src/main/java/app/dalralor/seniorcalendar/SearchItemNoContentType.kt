/*
 * Stateless singleton usable wherever a function from any value to null is expected.
 */
package app.dalralor.seniorcalendar

object SearchItemNoContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all search hits share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
