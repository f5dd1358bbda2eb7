package obfuscated

/** An event that makes a form forget the address the address check confirmed. */
interface ResetEvent
