#version 150

// Empty texels are discarded, so they write no depth and a lower deck never hides the decks
// behind it. Clouds fade by their own distance, not by the terrain fog, which the wider cloud
// reach would otherwise cut off.
uniform sampler2D Sampler0;
uniform vec4 ColorModulator;
uniform float FogEnd;

in vec2 texCoord0;
in vec4 vertexColor;
in float horizontalDistance;

out vec4 fragColor;

void main() {
    vec4 color = texture(Sampler0, texCoord0) * vertexColor * ColorModulator;
    if (color.a < 0.1) {
        discard;
    }
    float reach = max(FogEnd, 1.0) * 4.0;
    color.a *= 1.0 - smoothstep(reach * 0.75, reach, horizontalDistance);
    fragColor = color;
}
