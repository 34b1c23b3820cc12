// Stand-in for the parent lighting mod's FixtureRenderer: draws a light fixture through its subclass's hooks, then its plain beam.
package dev.imabad.theatrical.client.blockentities;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseLightBlockEntity;
import dev.imabad.theatrical.blocks.light.BaseLightBlock;
import dev.imabad.theatrical.client.TheatricalRenderTypes;
import dev.imabad.theatrical.config.TheatricalConfig;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

public abstract class FixtureRenderer<T extends BaseLightBlockEntity> implements BlockEntityRenderer<T> {
    /** One model drawn by minecraftRenderModel: which model, where (the pose at the time) and with which light. */
    public record DrawnModel(BakedModel model, Matrix4f pose, int light, int overlay) {}

    /** Models drawn so far (blank models carry no quads, so this is what shows a model was drawn); clear between frames. */
    public static final List<DrawnModel> DRAWN_MODELS = new ArrayList<>();

    public FixtureRenderer(BlockEntityRendererProvider.Context context) {
    }

    /** Draws the fixture's models, gives the subclass its beam hook, then the plain beam when the light is on. */
    @Override
    public void m_6922_(T blockEntity, float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
        BlockState state = blockEntity.m_58900_();
        Direction facing = state.m_61143_(BaseLightBlock.FACING);
        boolean hanging = state.m_61143_(BaseLightBlock.HANGING);
        boolean flipped = blockEntity.isUpsideDown();
        VertexConsumer models = buffers.m_6299_(RenderType.m_110463_());

        poseStack.m_85836_();
        renderModel(blockEntity, poseStack, models, facing, partialTicks, flipped, state, hanging, light, overlay);
        poseStack.m_85849_();

        poseStack.m_85836_();
        beforeRenderBeam(blockEntity, poseStack, models, buffers, facing, partialTicks, flipped, state, hanging, light, overlay);
        poseStack.m_85849_();

        Fixture fixture = blockEntity.getFixture();
        if (blockEntity.getIntensity() > 0 && fixture.getBeamWidth() > 0) {
            poseStack.m_85836_();
            preparePoseStack(blockEntity, poseStack, facing, partialTicks, flipped, state, hanging);
            renderBeam(blockEntity, fixture, poseStack, buffers.m_6299_(TheatricalRenderTypes.BEAM), partialTicks);
            poseStack.m_85849_();
        }
    }

    /** Draws the fixture's models; the pose stack is at the block's corner. */
    public abstract void renderModel(T blockEntity, PoseStack poseStack, VertexConsumer vertexConsumer, Direction facing, float partialTicks,
                                     boolean isFlipped, BlockState blockState, boolean isHanging, int packedLight, int packedOverlay);

    /** Runs before the plain beam (drawing its own beams, lenses, queued lazy renders). */
    public abstract void beforeRenderBeam(T blockEntity, PoseStack poseStack, VertexConsumer vertexConsumer, MultiBufferSource bufferSource,
                                          Direction facing, float partialTicks, boolean isFlipped, BlockState blockState, boolean isHanging,
                                          int packedLight, int packedOverlay);

    /** Moves the pose stack the way renderModel does, up to the head (pan and tilt), without drawing. */
    public abstract void preparePoseStack(T blockEntity, PoseStack poseStack, Direction facing, float partialTicks, boolean isFlipped,
                                          BlockState blockState, boolean isHanging);

    /**
     * The plain beam: a box from the fixture's beam start out of the head's front (towards -z) as long as the
     * beam reaches, as wide as the fixture's beam width, in the light's colour, alpha = eased intensity x beam opacity.
     */
    protected void renderBeam(T blockEntity, Fixture fixture, PoseStack poseStack, VertexConsumer beam, float partialTicks) {
        float intensity = blockEntity.getPrevIntensity() + (blockEntity.getIntensity() - blockEntity.getPrevIntensity()) * partialTicks;
        int colour = blockEntity.getColour();
        int r = colour >> 16 & 0xFF, g = colour >> 8 & 0xFF, b = colour & 0xFF;
        int a = (int) (intensity * TheatricalConfig.INSTANCE.CLIENT.beamOpacity.floatValue());
        float[] start = fixture.getBeamStartPosition();
        float half = fixture.getBeamWidth() / 2;
        float length = (float) blockEntity.getDistance();
        poseStack.m_252880_(start[0], start[1], start[2]);
        Matrix4f m = poseStack.m_85850_().m_252922_();
        Matrix3f n = poseStack.m_85850_().m_252943_();
        float[][] corners = {{-half, -half}, {half, -half}, {half, half}, {-half, half}};
        for (int i = 0; i < 4; i++) {
            float[] c0 = corners[i], c1 = corners[(i + 1) % 4];
            addVertex(beam, m, n, r, g, b, a, c0[0], c0[1], 0);
            addVertex(beam, m, n, r, g, b, a, c1[0], c1[1], 0);
            addVertex(beam, m, n, r, g, b, a, c1[0], c1[1], -length);
            addVertex(beam, m, n, r, g, b, a, c0[0], c0[1], -length);
        }
    }

    /** Draws a baked model at the current pose (blank models add no vertices; the draw is kept in DRAWN_MODELS). */
    public void minecraftRenderModel(PoseStack poseStack, VertexConsumer vertexConsumer, BlockState blockState, BakedModel model,
                                        int packedLight, int packedOverlay) {
        DRAWN_MODELS.add(new DrawnModel(model, new Matrix4f(poseStack.m_85850_().m_252922_()), packedLight, packedOverlay));
    }

    /** One full-bright coloured vertex at (x, y, z) in the pose's frame. */
    public void addVertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normal, int r, int g, int b, int a, float x, float y, float z) {
        consumer.m_252986_(pose, x, y, z).m_6122_(r, g, b, a).m_7421_(0, 0).m_85969_(0xF000F0).m_5752_();
    }
}
