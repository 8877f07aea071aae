/*
 * Outcomes: granted earlier, granted now, denied, or settings needed.
 */
package permission

enum class PermissionResult {
    GRANTED_ALREADY,
    GRANTED_NEW,
    DENIED,
    SETTINGS
}
