/*
 * Subscription tiers; updateDoctor maps SubscriptionPlanID 0 to 3 onto them in order.
 */
package pelvania.doctors;

public enum DoctorSubscriptionPlanEnum {
	Basic,
	Silver,
	Gold,
	Platinum,
}
