/*
 * Turns free text such as an SMS body into a six-digit code and draws a six-box code entry field
 * with a clipboard paste chip. SegmentedOtpInput keeps no text of its own: the caller holds the
 * digits and gets each edit through onDigitsChanged. An invisible text field lies over the six
 * boxes and takes taps and keyboard input. SmartPasteOtpButton and the field both clean their
 * input with extractSixOtpDigits, and formatOtpSubmission shapes the final value for sending.
 */
package tech.dorbevex.retailer.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AssistChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/** 6 digits from e.g. SMS text (`VERIFY-`, `LOGIN-`, `RESET-`, `SIGNUP-` + digits, or bare six digits). */
fun extractSixOtpDigits(raw: String): String {
    // Each step returns as soon as it finds a match, so a prefixed code wins over any other
    // six-digit run in the text.
    val t = raw.trim()
    Regex("(?:VERIFY|LOGIN|RESET|SIGNUP)-(\\d{6})", RegexOption.IGNORE_CASE).find(t)?.groupValues?.getOrNull(1)?.let { return it }
    // The word boundaries skip longer runs, so "1234567" fails here and drops to the fallback,
    // which gives "123456".
    Regex("\\b(\\d{6})\\b").find(t)?.groupValues?.getOrNull(1)?.let { return it }
    // This fallback can return fewer than six digits, and it returns an empty string when there
    // are none. For example, "12 34 5" gives "12345".
    return t.filter { it.isDigit() }.take(6)
}

/** When [prefix] is set, returns `PREFIX-123456` when enough digits are found; otherwise best-effort string. */
fun formatOtpSubmission(rawInput: String, prefix: String?): String {
    // The input is uppercased before matching, so "login-482913" with prefix "LOGIN" comes back
    // unchanged as "LOGIN-482913".
    val upper = rawInput.trim().uppercase()
    if (prefix.isNullOrBlank()) return extractSixOtpDigits(upper)
    if (upper.startsWith("$prefix-") && Regex("^$prefix-\\d{6}$").matches(upper)) return upper
    val digits = extractSixOtpDigits(upper)
    // A bare "482913" with prefix "LOGIN" becomes "LOGIN-482913". Input with fewer than six digits
    // comes back only trimmed and uppercased.
    return if (digits.length == 6) "$prefix-$digits" else upper
}

@Composable
fun SegmentedOtpInput(
    digits: String,
    onDigitsChanged: (String) -> Unit,
    modifier: Modifier = Modifier,
    isError: Boolean = false,
    enabled: Boolean = true,
    autoFocus: Boolean = false,
    onDone: () -> Unit = {},
) {
    // The input is filtered again here, so a caller that passes letters or more than six digits
    // still fills at most six boxes.
    val normalized = remember(digits) { digits.filter { it.isDigit() }.take(6) }
    val focusRequester = remember { FocusRequester() }
    var hasFocus by remember { mutableStateOf(false) }
    var cursorOn by remember { mutableStateOf(true) }

    LaunchedEffect(autoFocus, enabled) {
        if (autoFocus && enabled) {
            // runCatching stops a throw from requestFocus from escaping the effect.
            runCatching { focusRequester.requestFocus() }
        }
    }
    // A change to hasFocus restarts this effect, which cancels the blink loop below. On blur the
    // cursor is hidden once and the effect stops.
    LaunchedEffect(hasFocus) {
        if (!hasFocus) {
            cursorOn = false
            return@LaunchedEffect
        }
        cursorOn = true
        // The cursor shows for 550 ms and hides for 450 ms, and the loop runs until focus changes.
        while (true) {
            delay(550)
            cursorOn = false
            delay(450)
            cursorOn = true
        }
    }

    Box(modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            repeat(6) { index ->
                val ch = normalized.getOrNull(index)
                // The active box is the next empty one. With "123" that is index 3. With all six
                // digits filled, the last box stays active.
                val isActive = hasFocus && (index == normalized.length ||
                    (normalized.length == 6 && index == 5))
                // Error takes priority over the active and filled states, so every box turns red
                // when isError is set.
                val borderColor = when {
                    isError -> MaterialTheme.colorScheme.error
                    isActive -> MaterialTheme.colorScheme.primary
                    ch != null -> MaterialTheme.colorScheme.primary.copy(alpha = 0.65f)
                    else -> MaterialTheme.colorScheme.outline
                }
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .widthIn(max = 52.dp)
                        .height(56.dp)
                        .background(
                            color = when {
                                isError -> MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.25f)
                                ch != null -> MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.35f)
                                else -> MaterialTheme.colorScheme.surface
                            },
                            shape = RoundedCornerShape(12.dp),
                        )
                        .border(
                            width = if (isActive || isError) 2.dp else 1.25f.dp,
                            color = borderColor,
                            shape = RoundedCornerShape(12.dp),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // A box with a digit always shows that digit. Only the active empty box shows
                    // the blinking bar.
                    val display = ch?.toString() ?: if (isActive && cursorOn) "|" else ""
                    Text(
                        text = display,
                        color = if (ch == null && isActive) {
                            MaterialTheme.colorScheme.primary
                        } else {
                            MaterialTheme.colorScheme.onSurface
                        },
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.headlineSmall,
                    )
                }
            }
        }
        // This field fills the whole Box and has transparent text and cursor, so only the boxes
        // above show. Typed or pasted text goes through extractSixOtpDigits before it reaches the
        // caller.
        BasicTextField(
            value = normalized,
            onValueChange = { onDigitsChanged(extractSixOtpDigits(it)) },
            enabled = enabled,
            modifier = Modifier
                .matchParentSize()
                .focusRequester(focusRequester)
                .onFocusChanged { hasFocus = it.isFocused }
                .semantics { contentDescription = "6-digit OTP Input" },
            textStyle = TextStyle(color = Color.Transparent, fontSize = 1.sp),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.NumberPassword,
                imeAction = ImeAction.Done,
            ),
            keyboardActions = KeyboardActions(onDone = { onDone() }),
            singleLine = true,
            cursorBrush = SolidColor(Color.Transparent),
        )
    }
}

@Composable
fun SmartPasteOtpButton(
    onOtpExtracted: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val clipboardManager = LocalClipboardManager.current
    // The lambda is remembered and rebuilt only when the clipboard manager or the callback
    // changes.
    val onPasteClick = remember(clipboardManager, onOtpExtracted) {
        {
            val clip = clipboardManager.getText()?.text.orEmpty()
            val digits = extractSixOtpDigits(clip)
            // An empty clipboard, or one with no digits, does nothing. A clipboard with only a few
            // digits still passes them on, for example "12" for the text "12".
            if (digits.isNotEmpty()) onOtpExtracted(digits)
        }
    }
    AssistChip(
        onClick = onPasteClick,
        label = { Text("Paste OTP from clipboard") },
        modifier = modifier,
        enabled = enabled,
        leadingIcon = { Text("📋", style = MaterialTheme.typography.labelLarge) },
    )
}
