/*
 * Nine constants: All, plus the eight content kinds that ExplorerType also names.
 */
package pelvania.fragments;

public enum SearchFilterTypeEnum {
    All,
    Diseases,
    Definitions,
    Drugs,
    Treatments,
    Examinations,
    Vaccines,
    Vitamins,
    Questions
}
