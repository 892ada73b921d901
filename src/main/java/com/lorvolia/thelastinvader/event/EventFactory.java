/*
 * Builds one event from a set of XML attributes. type chooses the subclass, z gives its position
 * (0 if absent), and other attributes supply speed, camera height, message text, screen y or music
 * track. Either trigger attribute narrows the scope from world, and the enemy one wins when both
 * are present.
 */
package com.lorvolia.thelastinvader.event;

import android.util.Log;

import org.xml.sax.Attributes;

public class EventFactory {
    public static Event create(Attributes attrs) {
        String zAttr = attrs.getValue("z");
        String triggeredByParent = attrs.getValue("triggered_by_parent_enemy");
        String triggeredByParentGroup = attrs.getValue("triggered_by_parent_group");
        // type is required: a missing or non-numeric value throws NumberFormatException.
        int type = Integer.parseInt(attrs.getValue("type"));
        float z = zAttr != null ? Float.parseFloat(zAttr) : 0.0f;
        Event out = null;
        switch (type) {
            case 0:
                out = new SpeedEvent(type, z, Float.parseFloat(attrs.getValue("new_speed")));
                break;
            case 1:
                // Type 1 is logged and returns null before any scope is applied.
                Log.w("CpEventFactory", "EVENT_TYPE_LIGHTING_CHANGE not in use any more1");
                return null;
            case 2:
                out = new ClearEvent(type, z);
                break;
            case 3:
            case 4:
                // Types 3 and 4 share CameraEvent, and custom_height is used only when it is
                // given.
                String alt = attrs.getValue("custom_height");
                if (alt != null)
                    out = new CameraEvent(type, z, Float.parseFloat(alt));
                else
                    out = new CameraEvent(type, z);
                break;
            case 5:
                String text = attrs.getValue("message");
                MessageEvent me = new MessageEvent(type, z, text);
                String yAttr = attrs.getValue("screenz");
                if (yAttr != null)
                    me.setY(Float.parseFloat(yAttr));
                out = me;
                break;
            case 6:
                out = new MissionFailedEvent(type, z);
                break;
            case 7:
                out = new ActionEvent(type, z);
                break;
            case 8:
                out = new ActivateEvent(type, z);
                break;
            case 9:
                String music = attrs.getValue("music");
                out = new MusicEvent(type, z, music);
                break;
            case 10:
                // Checkpoints always carry the text CHECKPOINT, and screenz sets their screen y as
                // it does for messages.
                CheckpointEvent cp = new CheckpointEvent(type, z, "CHECKPOINT");
                out = cp;
                String screenZ = attrs.getValue("screenz");
                if (screenZ != null)
                    cp.setY(Float.parseFloat(screenZ));
                break;
        }

        // For an unknown type, out stays null and is returned as null when no trigger attribute is
        // set.
        if (triggeredByParent != null)
            out.setScope(TriggerScope.ENEMY);
        else if (triggeredByParentGroup != null)
            out.setScope(TriggerScope.GROUP);
        return out;
    }
}
