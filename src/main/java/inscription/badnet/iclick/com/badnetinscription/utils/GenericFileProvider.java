/*
 * Inherits all behaviour from the AndroidX FileProvider and adds none.
 */
package inscription.badnet.iclick.com.badnetinscription.utils;

public class GenericFileProvider extends androidx.core.content.FileProvider {
}
