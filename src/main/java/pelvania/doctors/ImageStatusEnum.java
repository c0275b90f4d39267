/*
 * Four image states; they carry no values or behaviour of their own.
 */
package pelvania.doctors;

public enum ImageStatusEnum {
	FETCHING,
	VALID,
	NOT_VALID,
	DONT_EXIST,
}
