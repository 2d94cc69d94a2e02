package app.dalralor.seniorcalendar

object SearchItemNoKey : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so no item gets its own key.
     */
    override fun invoke(item: Any?): Nothing? = null
}
