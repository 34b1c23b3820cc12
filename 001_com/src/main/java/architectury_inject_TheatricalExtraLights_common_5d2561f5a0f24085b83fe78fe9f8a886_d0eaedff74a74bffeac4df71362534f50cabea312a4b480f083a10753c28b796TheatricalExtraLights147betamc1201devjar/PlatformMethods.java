/*
 * Returns the target mod loader as the fixed string "forge" and does no runtime detection.
 */
package architectury_inject_TheatricalExtraLights_common_5d2561f5a0f24085b83fe78fe9f8a886_d0eaedff74a74bffeac4df71362534f50cabea312a4b480f083a10753c28b796TheatricalExtraLights147betamc1201devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "forge";
    }
}
