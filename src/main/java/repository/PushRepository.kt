/*
 * Holds no members; its @Inject constructor lets the injector create it without arguments.
 */
package repository

import javax.inject.Inject

class PushRepository @Inject constructor()
