// Stand-in for the Paper server API (not the real one): a potion's colour and base type beside the usual meta.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Color;
import org.bukkit.potion.PotionType;

public class PotionMeta extends ItemMeta {
    private Color color;
    private PotionType basePotionType;

    public void setColor(Color color) { this.color = color; }
    public void setBasePotionType(PotionType type) { basePotionType = type; }

    @Override
    protected List<Object> fields() {
        List<Object> fields = new ArrayList<>(super.fields());
        fields.add(color);
        fields.add(basePotionType);
        return fields;
    }

    @Override
    public PotionMeta clone() {
        return (PotionMeta) super.clone();
    }
}
