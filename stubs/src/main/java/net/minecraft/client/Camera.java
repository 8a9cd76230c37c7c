// Stand-in for Minecraft's Camera (not the real Minecraft): the view from the camera entity's eyes.
package net.minecraft.client;

import org.joml.Matrix4f;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private static final float FIELD_OF_VIEW = 70.0F;

    public boolean isInitialized() {
        return Minecraft.getInstance().getCameraEntity() != null;
    }

    /**
     * Read fresh from the entity's eyes, first person only; Minecraft's Camera returns the
     * position stored at its last setup.
     */
    public Vec3 position() {
        return Minecraft.getInstance().getCameraEntity().getEyePosition(1.0F);
    }

    /** Perspective projection times the view rotation (yaw 0 looks towards +z, positive pitch looks down). */
    public Matrix4f getViewRotationProjectionMatrix(Matrix4f dest) {
        Entity entity = Minecraft.getInstance().getCameraEntity();
        Window window = Minecraft.getInstance().getWindow();
        double yaw = Math.toRadians(entity.getYRot());
        double pitch = Math.toRadians(entity.getXRot());
        return dest.setPerspective((float) Math.toRadians(FIELD_OF_VIEW),
                        window.getGuiScaledWidth() / (float) window.getGuiScaledHeight(), 0.05F, 1000.0F)
                .lookAlong((float) (-Math.sin(yaw) * Math.cos(pitch)), (float) -Math.sin(pitch),
                        (float) (Math.cos(yaw) * Math.cos(pitch)), 0.0F, 1.0F, 0.0F);
    }
}
