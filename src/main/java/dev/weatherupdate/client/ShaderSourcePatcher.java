package dev.weatherupdate.client;

import dev.weatherupdate.WeatherUpdate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites a shaderpack's cloud GLSL so its sky reads this mod's cloud field and storms.
 *
 * Each rule is a regex bound to one pack family (by name, or by recognisable cloud source) and a
 * replacement. A rule whose pattern no longer matches is skipped on its own; the rest still fire.
 * Anchor rules set up state that the other rules read, so when a pack has an anchor rule and it
 * fails to match, the program is left untouched rather than half-patched.
 *
 * Once any rule has applied, a GLSL preamble declaring the mod's uniforms and helper functions is
 * inserted after the program's leading #version, #extension, #line and #pragma lines and comments.
 */
public final class ShaderSourcePatcher {

    /** Present in every patched program; a source that already contains it is not patched again. */
    private static final String MARKER = "wu_coverageAt";

    /** The uniforms, scratch globals and helpers every patched program gets. */
    private static final String PREAMBLE = ""
            + "uniform sampler2D wu_cloudTex;\n"
            + "uniform int wu_cloudDecks;\n"
            + "uniform vec4 wu_cloudDeckY;\n"
            + "uniform float wu_cloudPeriod;\n"
            + "uniform float wu_cloudCell;\n"
            + "uniform vec4 wu_cloudScroll;\n"
            + "uniform float wu_cloudCoverHere;\n"
            + "\n"
            + "// Scratch globals a pack's own code writes on its way through the march, so a later seam can\n"
            + "// read what an earlier one knew. Every one is initialised: a program where one rule matched and\n"
            + "// another did not would otherwise read an indeterminate value, and GLSL will not warn.\n"
            + "//\n"
            + "// Named apart from the uniforms deliberately. An earlier draft of these rules reused\n"
            + "// wu_cloudDeckY for a per-step float and produced two compile errors in one line -- a uniform\n"
            + "// is not an l-value, and a float is not a vec4.\n"
            + "vec3 wu_worldPos = vec3(0.0);\n"
            + "vec2 wu_camOffXZ = vec2(0.0);\n"
            + "vec2 wu_cloudPosM = vec2(0.0);\n"
            + "float wu_deckYNow = 0.0;\n"
            + "\n"
            + "// True when the mod is actually feeding the field. Every rule that hands cloud PRESENCE over\n"
            + "// to us is gated on this, because those rules are the first that can fail to an EMPTY SKY\n"
            + "// rather than to the pack's own clouds: the storm rules only ever added cloud, so a dead\n"
            + "// uniform meant \"no storms\", but a field rule that reads a dead sampler means \"no weather at\n"
            + "// all\". wu_cloudDecks is only non-zero once the controller has built a deck, so this covers\n"
            + "// both a missing sampler and the first frames before the field exists.\n"
            + "bool wu_haveField() {\n"
            + "    return wu_cloudDecks > 0;\n"
            + "}\n"
            + "\n"
            + "// The mod's own cloud field at a world position: 0 clear, 1 solid, crossing 0.5 exactly where\n"
            + "// Minecraft's own cloud renderer would draw an edge. Storms are already in it -- the field a\n"
            + "// pack reads here is the same one the vanilla renderer draws, storm shapes, layers, drift and\n"
            + "// all -- so a pack that samples this gets the whole sky, not just the weather on top of it.\n"
            + "//\n"
            + "// The mapping needs no origin: the mod writes world cell c into texel c modulo the texture\n"
            + "// size, always, so one fract() recovers it at any distance from spawn.\n"
            + "//\n"
            + "// Deck selection is unrolled rather than looped. Indexing a vec4 with a loop variable needs\n"
            + "// GLSL 1.30 and dynamically uniform control flow, and a shaderpack's programs are compiled at\n"
            + "// whatever version each declares -- one of them failing to compile takes the whole pack down.\n"
            + "// Half a cell, because the texture is filtered linearly and GL interpolates between texel\n"
            + "// CENTRES. Sampling at the raw position lands on a texel's lower corner and shifts the whole\n"
            + "// sky by six blocks -- small enough to look like nothing and large enough that the shader sky\n"
            + "// and the vanilla sky would never quite line up.\n"
            + "// wu_cloudScroll is the other half of the sky's motion: whole cells move the FIELD, and this\n"
            + "// remainder translates the drawn layer. Minecraft's own renderer applies it; a pack reading\n"
            + "// the texture was applying nothing, so a shader sky stepped a whole twelve-block cell every\n"
            + "// twenty seconds instead of gliding. The renderer draws cell c at world (c * cell - scroll),\n"
            + "// so the cell drawn over a world position is found by ADDING the scroll back on.\n"
            + "vec2 wu_cloudUvAt(vec2 wuXZ, float wuScroll) {\n"
            + "    return fract((wuXZ + vec2(wuScroll, 0.0) + wu_cloudCell * 0.5) / wu_cloudPeriod);\n"
            + "}\n"
            + "\n"
            + "// Deck 0's mapping. Kept as its own function so a pack that already calls it keeps working.\n"
            + "vec2 wu_cloudUv(vec2 wuXZ) {\n"
            + "    return wu_cloudUvAt(wuXZ, wu_cloudScroll.x);\n"
            + "}\n"
            + "\n"
            + "float wu_cloudAt(vec3 wuWorld) {\n"
            + "    // The deck is chosen BEFORE the texture is read, so its own scroll can be applied and the\n"
            + "    // whole thing still costs one fetch. Selecting the channel with a dot against a mask\n"
            + "    // rather than indexing wuDecks[i]: dynamic indexing of a vec4 needs GLSL 1.30 and\n"
            + "    // dynamically uniform control flow, and a pack's programs are compiled at whatever\n"
            + "    // version each one declares -- one failing to compile takes the entire pack down.\n"
            + "    float wuScroll = wu_cloudScroll.x;\n"
            + "    vec4 wuMask = vec4(1.0, 0.0, 0.0, 0.0);\n"
            + "    float wuBest = abs(wuWorld.y - wu_cloudDeckY.x);\n"
            + "    if (wu_cloudDecks > 1) {\n"
            + "        float wuD = abs(wuWorld.y - wu_cloudDeckY.y);\n"
            + "        if (wuD < wuBest) {\n"
            + "            wuBest = wuD; wuScroll = wu_cloudScroll.y; wuMask = vec4(0.0, 1.0, 0.0, 0.0);\n"
            + "        }\n"
            + "    }\n"
            + "    if (wu_cloudDecks > 2) {\n"
            + "        float wuD = abs(wuWorld.y - wu_cloudDeckY.z);\n"
            + "        if (wuD < wuBest) {\n"
            + "            wuBest = wuD; wuScroll = wu_cloudScroll.z; wuMask = vec4(0.0, 0.0, 1.0, 0.0);\n"
            + "        }\n"
            + "    }\n"
            + "    if (wu_cloudDecks > 3) {\n"
            + "        float wuD = abs(wuWorld.y - wu_cloudDeckY.w);\n"
            + "        if (wuD < wuBest) {\n"
            + "            wuBest = wuD; wuScroll = wu_cloudScroll.w; wuMask = vec4(0.0, 0.0, 0.0, 1.0);\n"
            + "        }\n"
            + "    }\n"
            + "    return dot(texture2D(wu_cloudTex, wu_cloudUvAt(wuWorld.xz, wuScroll)), wuMask);\n"
            + "}\n"
            + "\n"
            + "// Everything the sky has in this column, whichever deck it is on. For a pack that draws a\n"
            + "// single deck and would otherwise show only one of ours.\n"
            + "// Deck 0's scroll for all four, deliberately: reading four decks at their own offsets would\n"
            + "// cost four texture fetches inside a raymarch loop, and the decks differ by under one cell.\n"
            + "float wu_cloudColumn(vec2 wuXZ) {\n"
            + "    vec4 wuDecks = texture2D(wu_cloudTex, wu_cloudUv(wuXZ));\n"
            + "    float wuOut = wuDecks.r;\n"
            + "    if (wu_cloudDecks > 1) { wuOut = max(wuOut, wuDecks.g); }\n"
            + "    if (wu_cloudDecks > 2) { wuOut = max(wuOut, wuDecks.b); }\n"
            + "    if (wu_cloudDecks > 3) { wuOut = max(wuOut, wuDecks.a); }\n"
            + "    return wuOut;\n"
            + "}\n"
            + "\n"
            + "// True only while a pack is marching OUR decks one at a time, set by the multi-deck rule\n"
            + "// around the block that contains the per-deck calls.\n"
            + "//\n"
            + "// THIS IS THE WHOLE DEGRADATION STORY, and it is a runtime flag rather than a Java rule\n"
            + "// dependency on purpose. The density rules below and the multi-deck march are separate\n"
            + "// regexes that can match independently -- they live in different files of the pack, and a\n"
            + "// program can legitimately contain one and not the other. If the march rule ever stops\n"
            + "// matching, this stays false, every density rule falls back to the column, and the sky is\n"
            + "// exactly what it was before any of this existed. There is nothing to remember to keep in\n"
            + "// step in patch().\n"
            + "bool wu_multiDeck = false;\n"
            + "\n"
            + "// The field where the pack is sampling: ONE deck when the pack is marching our decks in\n"
            + "// turn, the whole column when it has a single deck to put them all in.\n"
            + "float wu_cloudHere() {\n"
            + "    return wu_multiDeck ? wu_cloudAt(wu_worldPos) : wu_cloudColumn(wu_worldPos.xz);\n"
            + "}\n"
            + "\n"
            + "// The same, at an XZ probed away from the march point. Keeps a self-shadow probe on the deck\n"
            + "// it is shading rather than letting it read the deck above through the gap.\n"
            + "float wu_cloudHereAt(vec2 wuXZ) {\n"
            + "    return wu_multiDeck\n"
            + "            ? wu_cloudAt(vec3(wuXZ.x, wu_worldPos.y, wuXZ.y))\n"
            + "            : wu_cloudColumn(wuXZ);\n"
            + "}\n"
            + "\n"
            + "// How much of a deck seen THROUGH the one in front of it still counts. 1.0 is a true\n"
            + "// alpha-over and is the physically honest answer. It is a named constant because the pack's\n"
            + "// per-deck horizon haze budget was tuned for ONE deck, so three of them stack to a more\n"
            + "// solid horizon than Complementary ever draws on its own; this is the one knob to turn if\n"
            + "// that reads as a wall. It only affects pixels where two decks actually overlap.\n"
            + "const float wu_deckFade = 1.0;\n"
            + "\n"
            + "// Non-premultiplied \"over\". Deliberately NOT the pack's own sample accumulator: that one\n"
            + "// composites opaque samples into a running buffer inside a march, which is the wrong\n"
            + "// operator for folding two FINISHED layers together, and using it produces decks that get\n"
            + "// brighter where they overlap instead of hiding each other.\n"
            + "vec4 wu_over(vec4 wuNear, vec4 wuFar) {\n"
            + "    float wuNa = min(wuNear.a, 1.0);\n"
            + "    float wuFa = min(wuFar.a, 1.0) * wu_deckFade;\n"
            + "    float wuA = wuNa + wuFa * (1.0 - wuNa);\n"
            + "    if (wuA <= 0.0) { return vec4(0.0); }\n"
            + "    return vec4((wuNear.rgb * wuNa + wuFar.rgb * wuFa * (1.0 - wuNa)) / wuA, wuA);\n"
            + "}\n"
            + "\n"
            + "// Four deck results folded in the order the ray meets them.\n"
            + "//\n"
            + "// Sorted on the PUBLISHED altitudes rather than on channel index, because those are not the\n"
            + "// same order -- deck 1 sits BELOW deck 0 in CloudLayers' profile, so index order composites\n"
            + "// the low deck in front of nothing and the sky comes out inside out. The profile has been\n"
            + "// re-spaced once already, so reading the order off the data is also the version that\n"
            + "// survives it being re-spaced again.\n"
            + "//\n"
            + "// A five-comparator sorting network rather than a loop: constant cost, and no dynamic\n"
            + "// indexing of a vec4, which needs GLSL 1.30 and dynamically uniform control flow that a\n"
            + "// pack's programs cannot all be assumed to have. An inactive deck is vec4(0.0), which is\n"
            + "// the identity for wu_over, so nothing has to know how many are live.\n"
            + "vec4 wu_stackDecks(vec4 wuC0, vec4 wuC1, vec4 wuC2, vec4 wuC3, float wuDirY) {\n"
            + "    float wuY0 = wu_cloudDeckY.x; float wuY1 = wu_cloudDeckY.y;\n"
            + "    float wuY2 = wu_cloudDeckY.z; float wuY3 = wu_cloudDeckY.w;\n"
            + "    float wuT; vec4 wuTc;\n"
            + "    if (wuY0 > wuY1) { wuT = wuY0; wuY0 = wuY1; wuY1 = wuT; wuTc = wuC0; wuC0 = wuC1; wuC1 = wuTc; }\n"
            + "    if (wuY2 > wuY3) { wuT = wuY2; wuY2 = wuY3; wuY3 = wuT; wuTc = wuC2; wuC2 = wuC3; wuC3 = wuTc; }\n"
            + "    if (wuY0 > wuY2) { wuT = wuY0; wuY0 = wuY2; wuY2 = wuT; wuTc = wuC0; wuC0 = wuC2; wuC2 = wuTc; }\n"
            + "    if (wuY1 > wuY3) { wuT = wuY1; wuY1 = wuY3; wuY3 = wuT; wuTc = wuC1; wuC1 = wuC3; wuC3 = wuTc; }\n"
            + "    if (wuY1 > wuY2) { wuT = wuY1; wuY1 = wuY2; wuY2 = wuT; wuTc = wuC1; wuC1 = wuC2; wuC2 = wuTc; }\n"
            + "    // Looking up, the lowest deck is nearest; looking down, the highest is.\n"
            + "    if (wuDirY > 0.0) { return wu_over(wuC0, wu_over(wuC1, wu_over(wuC2, wuC3))); }\n"
            + "    return wu_over(wuC3, wu_over(wuC2, wu_over(wuC1, wuC0)));\n"
            + "}\n"
            + "\n"
            + "uniform int wu_stormCount;\n"
            + "uniform vec4 wu_storms[32];\n"
            + "uniform vec4 wu_stormShape[32];\n"
            + "uniform float wu_stormIntensityHere;\n"
            + "\n"
            + "// Storm coverage at the point the pack is currently sampling. Set once per march step by a\n"
            + "// pack's anchor rule and read by every rule that shapes cloud, so the coverage is evaluated\n"
            + "// once rather than per lever, and every lever agrees about where the storm is.\n"
            + "float wu_cov = 0.0;\n"
            + "\n"
            + "// Storm coverage at a point given in blocks relative to the camera.\n"
            + "// Returns 0 in clear air and rises to 1 in a storm core.\n"
            + "float wu_coverageAt(vec2 wuOffset) {\n"
            + "    float wuCoverage = 0.0;\n"
            + "    for (int wuI = 0; wuI < wu_stormCount; wuI++) {\n"
            + "        vec4 wuStorm = wu_storms[wuI];\n"
            + "        vec4 wuM = wu_stormShape[wuI];\n"
            + "        vec2 wuP = wuOffset - wuStorm.xy;\n"
            + "        // Elliptical and wind-aligned: wu_stormShape is a row-major 2x2, and |M*p| is exactly\n"
            + "        // the mod's own StormCell.normalisedDistance -- 1 on the edge whichever way it points.\n"
            + "        // The all-zero case means the uniform never arrived, and must fall back to the circle:\n"
            + "        // a zero matrix reads as distance 0 and would paint storm across the entire sky.\n"
            + "        float wuD = dot(wuM, wuM) > 1e-12\n"
            + "                ? length(vec2(dot(wuM.xy, wuP), dot(wuM.zw, wuP)))\n"
            + "                : length(wuP) / max(wuStorm.z, 1.0);\n"
            + "        wuCoverage = max(wuCoverage, wuStorm.w * (1.0 - smoothstep(0.55, 1.05, wuD)));\n"
            + "    }\n"
            + "    return wuCoverage;\n"
            + "}\n";

    /**
     * Replaces the pack's single GetVolumetricClouds call with one call per live deck, restoring
     * the depth between calls, keeping the nearest depth, and compositing the results in altitude
     * order. Falls back to the pack's own call while the field is not available.
     */
    private static final String MULTI_DECK_MARCH = "if (!wu_haveField()) { $1 } else { wu_multiDeck = true; float wuDIn = cloudLinearDepth; float wuDMin = cloudLinearDepth; vec4 wuC0 = GetVolumetricClouds(int(wu_cloudDeckY.x), $2); wuDMin = min(wuDMin, cloudLinearDepth); cloudLinearDepth = wuDIn; vec4 wuC1 = vec4(0.0); if (wu_cloudDecks > 1) { wuC1 = GetVolumetricClouds(int(wu_cloudDeckY.y), $2); wuDMin = min(wuDMin, cloudLinearDepth); cloudLinearDepth = wuDIn; } vec4 wuC2 = vec4(0.0); if (wu_cloudDecks > 2) { wuC2 = GetVolumetricClouds(int(wu_cloudDeckY.z), $2); wuDMin = min(wuDMin, cloudLinearDepth); cloudLinearDepth = wuDIn; } vec4 wuC3 = vec4(0.0); if (wu_cloudDecks > 3) { wuC3 = GetVolumetricClouds(int(wu_cloudDeckY.w), $2); wuDMin = min(wuDMin, cloudLinearDepth); cloudLinearDepth = wuDIn; } cloudLinearDepth = wuDMin; clouds = wu_stackDecks(wuC0, wuC1, wuC2, wuC3, nPlayerPos.y); wu_multiDeck = false; }";

    /** Half-thickness of one of our decks while the pack marches them one at a time. */
    private static final String DECK_HALF = "min(cloudStretch, 8.0)";

    /**
     * One rewrite. An anchor rule writes state the pack's other rules depend on, so it is applied
     * first and its failure stops the whole program from being patched.
     */
    private record Rule(String packPrefix, Pattern find, String replace, String description, boolean anchor) {
        /**
         * Rules built with this constructor are dependents. They run only after the anchor pass,
         * and only if the family has no anchor or its anchor matched.
         */
        Rule(String packPrefix, Pattern find, String replace, String description) {
            this(packPrefix, find, replace, description, false);
        }
    }

    /**
     * Filled once, in the static initialiser. The anchor flag, not a rule's position, decides
     * which pass it runs in. Within a pass, rules run in the order they are added here.
     */
    private static final List<Rule> RULES = new ArrayList<>();

    /** The pack last named in the log, so one pack is announced once. */
    private static String announcedPack;

    /** Switch the patcher off for a run. */
    private static final boolean DISABLED =
            System.getProperty("weatherupdate.nopatch") != null;

    /** The last EuphoriaPatches pack announced, so each one is announced once. */
    private static String announcedFork;

    /** The pack that last had a program patched. */
    private static String patchedPack;

    static {
        // Bliss: storm coverage raises layer-0 coverage.
        RULES.add(new Rule(
                "bliss",
                Pattern.compile("(coverage \\+ LAYER0_COVERAGE)"),
                "$1 + wu_coverageAt(pos.xz - cameraPosition.xz) * 0.25",
                "Bliss layer-0 coverage"));

        // Bliss: layer-2 coverage follows the day's weather outside storms and the pack's constant
        // inside them.
        RULES.add(new Rule(
                "bliss",
                Pattern.compile("(large = max\\(large \\+ )LAYER2_COVERAGE( - 0\\.7, 0\\.0\\);)"),
                "$1mix(dailyWeatherParams0.z, LAYER2_COVERAGE, wu_coverageAt(pos.xz - cameraPosition.xz))$2",
                "Bliss altostratus localisation"));

        // ---------------------------------------------------------------------
        // Complementary.

        // Anchor: per march step, the storm coverage and the world position in our field's frame.
        // The camera's integer part is wrapped to the field period before adding the fraction and
        // any reflection offset.
        RULES.add(new Rule(
                "complementary",
                Pattern.compile("(vec3 cloudPlayerPos = tracePos - cameraPos;)"),
                ""
                + "$1 wu_cov = wu_coverageAt(cloudPlayerPos.xz); "
                + "vec2 wuCam = mod(vec2(cameraPositionBestInt.xz), wu_cloudPeriod) + cameraPositionBestFract.xz + wu_camOffXZ; "
                + "wu_worldPos = vec3(wuCam.x + cloudPlayerPos.x, float(cloudAltitude), wuCam.y + cloudPlayerPos.z); "
                + "wu_deckYNow = float(cloudAltitude);",
                "Complementary world position and storm coverage", true));

        // Reflections move the camera position; record the offset so the world position follows.
        RULES.add(new Rule(
                "complementary",
                Pattern.compile("(cameraPos \\+= cameraPosOffset;)"),
                "$1 wu_camOffXZ = cameraPosOffset.xz;",
                "Complementary reflection offset"));

        // March each of our decks in turn instead of the pack's single one.
        RULES.add(new Rule(
                "complementary",
                Pattern.compile("(clouds = GetVolumetricClouds\\(cloudAlt1i, (thresholdF, cloudLinearDepth, skyFade, skyMult0,\\s*cameraPos, nPlayerPos, lViewPosM, VdotS, VdotU, dither[^)]*)\\)\\s*;)"),
                MULTI_DECK_MARCH,
                "Complementary multi-deck march"));

        // The rules below only change anything while wu_multiDeck is set: each of our decks is
        // thinner than the pack's single slab, so its planes, step exit, sampling, rim and shading
        // range are rescaled to the deck's half-thickness.
        RULES.add(new Rule(
                "complementary",
                Pattern.compile("(float lowerPlaneAltitude {2}= cloudAltitude - cloudStretch;)"),
                "$1 if (wu_multiDeck) { float wuHalf = " + DECK_HALF + "; higherPlaneAltitude = cloudAltitude + wuHalf; lowerPlaneAltitude = cloudAltitude - wuHalf; }",
                "Complementary deck thickness"));

        // No capture groups, so the whole statement is replaced and the pattern has to match the
        // pack's spacing exactly.
        RULES.add(new Rule(
                "complementary",
                Pattern.compile("if \\(abs\\(tracePos\\.y - cloudAltitude\\) > cloudStretch\\) break;"),
                "if (abs(tracePos.y - cloudAltitude) > (wu_multiDeck ? " + DECK_HALF + " : cloudStretch)) break;",
                "Complementary deck step clamp"));

        // Inserted ahead of the pack's own line so the new stepMult feeds sampleCount. The clamp
        // only ever shortens the step, aiming at about three steps across the plane distance but
        // never going below 6. With planeDistanceDif 24 and stepMult 16, the step becomes 8 and
        // sampleCount is int(3 + dither + 1).
        RULES.add(new Rule(
                "complementary",
                Pattern.compile("(int sampleCount = int\\(planeDistanceDif / stepMult \\+ dither \\+ 1\\);)"),
                "if (wu_multiDeck) { stepMult = clamp(planeDistanceDif / 3.0, 6.0, stepMult); } $1",
                "Complementary deck sample floor"));

        // Only the divisor is swapped; the two groups carry the rest of the statement through
        // unchanged.
        RULES.add(new Rule(
                "complementary",
                Pattern.compile("(float threshold = clamp\\(abs\\(cloudAltitude - tracePos\\.y\\) / )cloudStretch(, 0\\.001, 0\\.999\\);)"),
                "$1(wu_multiDeck ? " + DECK_HALF + " : cloudStretch)$2",
                "Complementary deck rim"));

        // Stretches the shading's distance from 1.0 by the ratio of the pack's slab to our deck,
        // before the pack's own multiplier runs. With cloudStretch 16 the half-thickness is 8 and
        // wuR is 0.5, so a shading of 0.8 becomes 0.6. When cloudStretch is 8 or less, wuR is 1
        // and nothing changes.
        RULES.add(new Rule(
                "complementary",
                Pattern.compile("(cloudShading \\*= 1\\.0 \\+ 0\\.2 \\* VdotSM3 \\* \\(1\\.0 - opacityFactor\\) \\+ VdotSM4;)"),
                "if (wu_multiDeck) { float wuR = " + DECK_HALF + " / cloudStretch; cloudShading = clamp((cloudShading - 1.0) / wuR + 1.0, 0.0, 1.0); } $1",
                "Complementary deck shading range"));

        // Reimagined: cloud presence comes from our field instead of the pack's cloud texture.
        RULES.add(new Rule(
                "complementary",
                Pattern.compile("float noise = texture2D\\((colortex3|gaux4), coord\\)\\.b;"),
                "float noise = wu_haveField() ? 0.5 * wu_cloudHere() : texture2D($1, coord).b;",
                "Complementary Reimagined presence from our field"));

        // Reimagined: the self-shadow probe reads our field at the probe's offset from the march
        // point, in blocks.
        RULES.add(new Rule(
                "complementary",
                Pattern.compile("return texture2D\\((colortex3|gaux4), GetRoundedCloudCoord\\(pos, cloudRoundness\\)\\)\\.b;"),
                "if (!wu_haveField()) { return texture2D($1, GetRoundedCloudCoord(pos, cloudRoundness)).b; } return smoothstep(0.4, 0.6, wu_cloudHereAt(wu_worldPos.xz + (pos - wu_cloudPosM) / cloudNarrowness));",
                "Complementary Reimagined self-shadowing from our field"));

        // Reimagined: remember the march point in the pack's probe frame for the rule above.
        RULES.add(new Rule(
                "complementary",
                Pattern.compile("(tracePosM = ModifyTracePos\\(tracePos, cloudAltitude\\);)"),
                "$1 wu_cloudPosM = tracePosM.xz;",
                "Complementary Reimagined probe frame"));

        // Reimagined: cloud inside a storm reads darker.
        RULES.add(new Rule(
                "complementary",
                Pattern.compile("(vec3 colorSample = cloudAmbientColor \\* 0\\.95 \\* \\(1\\.0 - 0\\.35 \\* cloudShading\\) \\+ cloudLightColor \\* (?:0\\.9 \\* )?\\(0\\.1 \\+ cloudShading\\);)"),
                "$1 colorSample *= 1.0 - 0.20 * wu_cov;",
                "Complementary Reimagined storm darkening"));

        // Reimagined: inside a storm, distance fog on cloud is pulled toward its far value.
        RULES.add(new Rule(
                "complementary",
                Pattern.compile("(float cloudFogFactor = pow2\\(clamp\\(distanceRatio, 0\\.0, 1\\.0\\)\\) \\* (0\\.\\d+);)"),
                "$1 cloudFogFactor = mix(cloudFogFactor, $2, 0.7 * wu_cov);",
                "Complementary Reimagined storm distance contrast"));

        // Unbound: density is our field, textured by the pack's own noise.
        RULES.add(new Rule(
                "complementary",
                Pattern.compile("( +)noise = pow2\\(noise / total\\);"),
                "$1noise = wu_haveField() ? wu_cloudHere() * (0.42 + 0.52 * pow2(noise / total)) : pow2(noise / total);",
                "Complementary Unbound density from our field"));
    }

    private ShaderSourcePatcher() {}

    /** At most one line per pack per run, whatever the engine does with the file afterwards. */
    private static void announceOnce(String packName, String source) {
        String name = packName == null ? "(unknown pack)" : packName;
        // Only the most recent name is remembered. Two packs whose programs arrive alternately are
        // each announced again whenever the other one came last.
        if (name.equals(announcedPack)) return;
        announcedPack = name;
        String key = name.toLowerCase();
        boolean named = RULES.stream().anyMatch(r -> key.contains(r.packPrefix()));
        // Only consulted when no rule prefix appears in the name. It decides whether the log line
        // reports recognition by content.
        boolean byContent = !named && RULES.stream().anyMatch(r -> familyMatches(r.packPrefix(), key, source));
        WeatherUpdate.LOGGER.info(
                "Shader source patcher reached the pack's GLSL for '{}'; {}",
                name,
                named
                        ? "a rule exists for it by name, watching for a match"
                        : byContent
                                ? "recognised by its cloud source rather than its name, watching for a match"
                                : "no rule matched by name; its cloud programs will still be checked by content as they are compiled");
    }

    /**
     * Whether a rule family applies to a pack. Prefers the pack's name; falls back to code the
     * family's programs contain, so a renamed pack is still recognised.
     */
    private static boolean familyMatches(String packPrefix, String key, String source) {
        // The name wins; content markers are only checked when the name carries no family prefix.
        if (key.contains(packPrefix)) return true;
        return switch (packPrefix) {
            // Any pack whose source calls GetVolumetricClouds( receives the Complementary rules,
            // whatever it is named.
            case "complementary" -> source.contains("GetVolumetricClouds(");
            case "bliss" -> source.contains("LAYER0_COVERAGE");
            default -> false;
        };
    }

    /** Logs once per pack when a EuphoriaPatches build is loaded. */
    private static void noteFork(String packName) {
        // Repeats are suppressed by exact name, while detection below ignores case.
        if (packName == null || packName.equals(announcedFork)) return;
        String key = packName.toLowerCase(Locale.ROOT);
        if (!key.contains("euphoria")) return;
        announcedFork = packName;
        WeatherUpdate.LOGGER.info("Shaderpack '{}' is a EuphoriaPatches build of a pack this mod has rules for. The rules are applied normally; any that no longer match are skipped individually.", packName);
    }

    /** Forgets which packs were announced and patched. */
    public static void reset() {
        announcedPack = null;
        announcedFork = null;
        patchedPack = null;
        CloudUniforms.resetSamplerAvailability();
    }

    /** Result of patching a shader file: the source and the descriptions of the rules applied. */
    public record Patched(String source, List<String> applied) {}

    /**
     * The applied list is immutable.
     */
    private static Patched unpatched(String source) {
        return new Patched(source, List.of());
    }

    /** Returns the patched source only. */
    public static String patch(String packName, String source) {
        // A null source comes straight back as null.
        return apply(packName, source).source();
    }

    /**
     * Apply every matching rule to one shader file, or return the source untouched if none apply,
     * if it has already been patched, or if the pack's anchor rule does not match.
     */
    public static Patched apply(String packName, String source) {
        // Any value of the property disables patching, including an empty one. The check comes
        // before everything else, so nothing is logged either.
        if (DISABLED) return unpatched(source);

        // Runs before the null and marker checks, so a EuphoriaPatches build is noted even for
        // programs that are then returned untouched. noteFork handles a null name itself.
        noteFork(packName);
        // The preamble defines wu_coverageAt, so a source that already contains it has been
        // through here. This stops a repeat call on the same program from stacking a second
        // preamble and a second round of rewrites.
        if (source == null || source.isEmpty() || source.contains(MARKER)) return unpatched(source);
        // The lowercasing below needs a name, so an unnamed pack is never patched, even if its
        // source would be recognised by content.
        if (packName == null) return unpatched(source);
        announceOnce(packName, source);

        String key = packName.toLowerCase();
        String patched = source;
        List<String> applied = new ArrayList<>();

        // Anchor rules first: the other rules read what they write.
        boolean packHasAnchor = false;
        boolean anchorMatched = false;
        for (Rule r : RULES) {
            // Family membership is judged on the original source, not on patched. Text an earlier
            // rule inserted can therefore never pull a program into a family or push it out of
            // one.
            if (!familyMatches(r.packPrefix(), key, source) || !r.anchor()) continue;
            packHasAnchor = true;
            Matcher m = r.find().matcher(patched);
            if (!m.find()) continue;
            // replaceAll resets the matcher and rewrites every occurrence, not only the one find()
            // located; find() is just a test that there is at least one. Replacements use
            // Matcher's group syntax, so $1 and $2 name the rule's capture groups, and a literal
            // dollar sign or backslash in a replacement would need escaping.
            patched = m.replaceAll(r.replace());
            applied.add(r.description());
            anchorMatched = true;
        }
        // A family that has an anchor rule, none of which matched, is returned untouched. Its
        // dependent rules read wu_cov and wu_worldPos, which would then stay at their initial
        // zeros. A family with no anchor rule never takes this branch.
        if (packHasAnchor && !anchorMatched) {
            // Tested against the original source, and only to decide whether the skip is worth a
            // warning. The program is returned unpatched either way.
            boolean dependentWouldMatch = RULES.stream()
                    .filter(r -> familyMatches(r.packPrefix(), key, source) && !r.anchor())
                    .anyMatch(r -> r.find().matcher(source).find());
            if (dependentWouldMatch) {
                WeatherUpdate.LOGGER.warn("Shader anchor for '{}' did not match but its cloud code did, so storm coverage would always read zero; leaving the pack's clouds alone. The pack's cloud code has probably moved.", packName);
            }
            return unpatched(source);
        }

        // Dependent rules run in list order, and each matches against the output of those before
        // it. A pattern that overlaps an earlier replacement would see the rewritten text, not the
        // pack's.
        for (Rule r : RULES) {
            if (!familyMatches(r.packPrefix(), key, source) || r.anchor()) continue;
            Matcher m = r.find().matcher(patched);
            if (!m.find()) continue;
            patched = m.replaceAll(r.replace());
            applied.add(r.description());
        }
        if (applied.isEmpty()) return unpatched(source);

        // Inserted once, after every rule has run, so no rule pattern is ever matched against the
        // preamble's own text.
        patched = insertPreamble(patched);
        // Only the last patched pack is kept, so hasPatchedPack answers for that one alone.
        patchedPack = packName;
        // Logs once per patched program, unlike the once-per-pack announcements.
        WeatherUpdate.LOGGER.info("Patched shader program for storm-shaped clouds: {}", applied);
        return new Patched(patched, applied);
    }

    /** Whether a program of the named pack has been patched since the last reset. */
    public static boolean hasPatchedPack(String packName) {
        // Exact, case-sensitive match against the last pack patched.
        return packName != null && packName.equals(patchedPack);
    }

    /** Land the preamble past the program's #version, #extension, #line, #pragma and leading comments. */
    private static String insertPreamble(String source) {
        int insertAt = 0;
        boolean inBlockComment = false;
        int i = 0;
        while (i < source.length()) {
            int eol = source.indexOf('\n', i);
            // The last line may have no newline. In that case end and next both sit at the source
            // length, which ends the loop.
            int end = eol < 0 ? source.length() : eol;
            int next = eol < 0 ? source.length() : eol + 1;
            // Trimmed so indented directives and comments are still recognised.
            String line = source.substring(i, end).trim();
            if (inBlockComment) {
                inBlockComment = !line.contains("*/"); // a closing line is still the comment's
            } else if (line.startsWith("/*")) {
                inBlockComment = !line.contains("*/"); // a one-line block comment is not a trap
            } else if (!line.isEmpty() && !line.startsWith("//") && !line.startsWith("#version")
                    && !line.startsWith("#extension") && !line.startsWith("#line")
                    && !line.startsWith("#pragma")) {
                // The first line that is code, or any other directive, ends the scan, so #define,
                // #include and #ifdef lines land after the preamble. #version must stay first, and
                // #extension lines are kept ahead of the preamble's declarations.
                break;
            }
            // insertAt always sits at the start of a line or at the end of the source.
            insertAt = next;
            i = next;
        }
        // When the last consumed line has no trailing newline, the preamble would otherwise be
        // glued onto the directive. For a source that is only "#version 120", insertAt is 12 and a
        // newline is added.
        String separator = insertAt > 0 && source.charAt(insertAt - 1) != '\n' ? "\n" : "";
        return source.substring(0, insertAt) + separator + PREAMBLE + source.substring(insertAt);
    }
}
