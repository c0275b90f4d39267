/*
 * Declares a fixed set of named constants with no fields or methods, so each value carries only
 * its name and declaration order.
 */
package pelvania.fragments;

public enum BurgerCellType
{
    Diseases,
    Drugs,
    DrugsHeader,
    Vitamins,
    Vaccines,
    Definitions,
    Questions,
    Treatments,
    ExaminationsHeader,
    Examinations,
    Doctors,
    SymptomChecker,
    DrugInteraction,
    Examination_Link,
    Articles,
    Terms_And_Conditions,
    About,
    Home,
    Rate,
    Settings,
    MyArticles
}
