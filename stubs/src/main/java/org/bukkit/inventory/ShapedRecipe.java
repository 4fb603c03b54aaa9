// Stand-in for the Paper server API (not the real one): a crafting recipe laid out as rows of ingredient letters.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private final Map<Character, Material> ingredients = new HashMap<>();
    private String[] shape = {};

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public NamespacedKey getKey() { return key; }
    public ItemStack getResult() { return result.clone(); }

    public ShapedRecipe shape(String... rows) {
        // Unchecked here; Paper throws unless there are one to three rows of equal length.
        shape = rows.clone();
        return this;
    }

    public ShapedRecipe setIngredient(char letter, Material material) {
        ingredients.put(letter, material);
        return this;
    }

    /** Stand-in only: whether a 3x3 grid, row by row with null for empty, holds this shape from its top-left corner. */
    public boolean matches(Material[] grid) {
        for (int cell = 0; cell < 9; cell++) {
            int row = cell / 3;
            int column = cell % 3;
            char letter = row < shape.length && column < shape[row].length() ? shape[row].charAt(column) : ' ';
            Material wanted = ingredients.getOrDefault(letter, Material.AIR);
            if ((grid[cell] == null ? Material.AIR : grid[cell]) != wanted) {
                return false;
            }
        }
        return true;
    }
}
