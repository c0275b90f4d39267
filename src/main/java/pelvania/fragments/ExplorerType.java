package pelvania.fragments;

/**
 * Defines the type of the main explorer data list.
 */
public enum ExplorerType {
    /**
     * Order and names are referenced by code elsewhere.
     */
    DISEASES,
    VITAMINS,
    VACCINES,
    DEFINITIONS,
    EXAMINATIONS,
    DRUGS,
    QUESTIONS,
    TREATMENTS,
    SPECIALTY,
    INSURANCE,
    COUNTRY,
    CITY,
}
