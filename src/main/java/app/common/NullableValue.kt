package app.common

// Carries a value that may be null through Rx streams, which do not accept null items.
data class NullableValue<T>(val value: T?)
