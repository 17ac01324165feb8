// Stand-in for a Sodium build whose LevelRenderer holds no CloudRenderer field: with
// -Dstandin.sodium.nocloudfield its mixin's field is kept as a plain Object.
package net.caffeinemc.mods.sodium.client;

import java.util.List;
import java.util.Set;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public class SodiumMixinPlugin implements IMixinConfigPlugin {
    private static final String RENDERER = "net/caffeinemc/mods/sodium/client/render/immediate/CloudRenderer";

    @Override public void onLoad(String mixinPackage) { }
    @Override public String getRefMapperConfig() { return null; }
    /**
     * Applies every mixin, unlike Sodium's plugin, which checks each against its mixin options.
     */
    @Override public boolean shouldApplyMixin(String targetClassName, String mixinClassName) { return true; }
    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) { }
    @Override public List<String> getMixins() { return null; }
    @Override public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) { }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        // Unlike Sodium's empty hook, with the property set this retypes CloudRenderer fields and
        // accesses to Object, casting each instance read back.
        if (System.getProperty("standin.sodium.nocloudfield") == null) return;
        String desc = "L" + RENDERER + ";";
        for (FieldNode field : targetClass.fields) if (field.desc.equals(desc)) field.desc = "Ljava/lang/Object;";
        for (MethodNode method : targetClass.methods) {
            for (AbstractInsnNode insn : method.instructions.toArray()) {
                if (!(insn instanceof FieldInsnNode f) || !f.desc.equals(desc)) continue;
                f.desc = "Ljava/lang/Object;";
                if (f.getOpcode() == Opcodes.GETFIELD) method.instructions.insert(f, new TypeInsnNode(Opcodes.CHECKCAST, RENDERER));
            }
        }
    }
}
