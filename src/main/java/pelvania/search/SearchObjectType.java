/*
 * Result kinds read from ItemType; NoType stands for a null ItemType.
 */
package pelvania.search;

public enum SearchObjectType {
	NoType,
	Disease,
	Drug,
	Examination,
	Treatment,
	Vaccine,
	Vitamin,
	Question,
	Definition
}
