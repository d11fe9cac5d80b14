// Stand-in for the Paper server API: an entity event that the plug-in can cancel.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityPickupItemEvent extends EntityEvent {
    public EntityPickupItemEvent(Entity entity) {
        super(entity);
    }
}
