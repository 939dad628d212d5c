package net.minecraft.world.entity;

/** Host stand-in for the game's groups of equipment slots that an item modifier applies in. */
public enum EquipmentSlotGroup {
    ANY, MAINHAND, OFFHAND, HAND, HEAD;

    public boolean test(EquipmentSlot slot) {
        return switch (this) {
            case ANY -> true;
            case MAINHAND -> slot == EquipmentSlot.MAINHAND;
            case OFFHAND -> slot == EquipmentSlot.OFFHAND;
            case HAND -> slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND;
            case HEAD -> slot == EquipmentSlot.HEAD;
        };
    }
}
