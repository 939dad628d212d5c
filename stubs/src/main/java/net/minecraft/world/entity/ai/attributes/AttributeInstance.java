package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

/** Host stand-in for an entity's attribute: a base value and modifiers, combined as the game does. */
public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<Identifier, AttributeModifier> transientModifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.value().defaultValue();
    }

    public Holder<Attribute> getAttribute() { return attribute; }

    public double getBaseValue() { return baseValue; }

    public void setBaseValue(double baseValue) { this.baseValue = baseValue; }

    public boolean hasModifier(Identifier id) { return transientModifiers.containsKey(id); }

    public void addOrUpdateTransientModifier(AttributeModifier modifier) { transientModifiers.put(modifier.id(), modifier); }

    public void removeModifier(Identifier id) { transientModifiers.remove(id); }

    public double getValue() { return getValue(List.of()); }

    /** Base plus additions, then multipliers of the base, then multipliers of the total, with extra modifiers (such as a held item's) included. */
    public double getValue(Collection<AttributeModifier> extra) {
        List<AttributeModifier> all = new ArrayList<>(transientModifiers.values());
        all.addAll(extra);
        double added = baseValue;
        for (AttributeModifier m : all) if (m.operation() == AttributeModifier.Operation.ADD_VALUE) added += m.amount();
        double total = added;
        for (AttributeModifier m : all) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) total += added * m.amount();
        for (AttributeModifier m : all) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) total *= 1.0 + m.amount();
        // The total is returned unclamped in this stub, unlike the game, which limits it to the
        // attribute's allowed range.
        return total;
    }
}
