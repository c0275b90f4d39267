/*
 * Enumerates ten filter kinds, from alphabetical orderings to categories and FAQ.
 */
package pelvania.fragments;

public enum ExplorerFilterType {
    AZEnglish,
    AZArabic,
    Categories,
    VaccineCountry,
    AllItems,
    Common,
    MedicalCondition,
    SideEffects,
    Disease,
    FAQ,
}
