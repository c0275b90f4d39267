package pelvania.entity;

/**
 * The int argument is the server TypeID; fromInteger maps it back. 1 has no type and reads as EMPTY.
 */
public enum FieldType {

	HTML("Html", 0),
	WARNING("Warning", 2),
	INSTRUCTION("Instruction", 3),
	SIDE_EFFECT("SideEffect", 4),
	COMMERCIAL_NAME("CommercialName", 5),
	DRUG_INTERACTION("DrugInteraction", 6),
	LIST("List", 7),
	/**
	 * Shares the "List" string with LIST, so toString cannot tell them apart.
	 */
	EMPTY("List", 99);

	private String stringValue;

	/**
	 * Only the display string is stored; the int is used just for reading.
	 */
	private FieldType(String toString, int value) {
		stringValue = toString;
	}

	@Override
	public String toString() {
		return stringValue;
	}

	public static FieldType fromInteger(int typeId) {

		switch(typeId) {
		case 0:
			return HTML;
		case 2:
			return WARNING;
		case 3:
			return INSTRUCTION;
		case 4:
			return SIDE_EFFECT;
		case 5:
			return COMMERCIAL_NAME;
		case 6:
			return DRUG_INTERACTION;
		case 7:
			return LIST;
		}

		// Any id without a case, including 1 and 99, gives EMPTY.
		return EMPTY;
	}
}
