/*
 * Reports the active loader target as a fixed string, returning "neoforge" on every call.
 */
package architectury_inject_cobblemon_smartphone_common_009ac164243c453987f3f13b97d28e61_453978981baa99c6ea013876928d6a3de75255f1848e384d725714d9fa20f350cobblemon_smartphonecommon251devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "neoforge";
    }
}
