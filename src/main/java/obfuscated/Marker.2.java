package obfuscated;

public interface Marker {
}
