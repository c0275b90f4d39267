package pelvania.model;

/**
 * State of a paged server search; only VALID lets the next page be asked for.
 */
public enum SearchStatusEnum {
    VALID,
    /**
     * Set while a page is on its way, so no second request starts.
     */
    IN_PROGRESS,
    NO_MORE_RESULTS,
}
