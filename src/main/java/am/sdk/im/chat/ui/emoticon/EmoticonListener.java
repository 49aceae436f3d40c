/*
 * Declares no methods, so implementing it adds only the type.
 */
package am.sdk.im.chat.ui.emoticon;

public interface EmoticonListener {
}
