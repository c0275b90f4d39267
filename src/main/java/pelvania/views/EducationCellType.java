/*
 * Six constants, one per kind of education cell.
 */
package pelvania.views;

public enum EducationCellType {
	
	Biography,
	Education,
	BoardCertification,
	Affiliation,
	Awards,
	Languages

}
