package obfuscated

// Marker interface without members.
interface Marker3
