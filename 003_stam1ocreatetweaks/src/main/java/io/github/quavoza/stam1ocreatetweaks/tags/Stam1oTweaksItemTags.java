/*
 * Holds item tag keys in this mod's namespace; PREVENTS_LEVITATION is built once when the class
 * loads.
 */
package io.github.quavoza.stam1ocreatetweaks.tags;

import io.github.quavoza.stam1ocreatetweaks.Stam1oTweaks;

import net.minecraft.class_1792;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

public class Stam1oTweaksItemTags {
    public static final class_6862<class_1792> PREVENTS_LEVITATION = createTag("prevents/levitation");

    /**
     * Combines class_7924.field_41197 with asId(name), passing the name unchanged, slashes
     * included.
     */
    private static class_6862<class_1792> createTag(String name) {
        return class_6862.method_40092(class_7924.field_41197, Stam1oTweaks.asId(name));
    }
}
