/*
 * The stateless sections ProfileScreen stacks above the account card: the user header (name, role
 * and own VLE id, as in the drawer header), the status banner, and the contact section that shows
 * the registered WhatsApp mobile and email with their verification state. The contact buttons hand
 * a channel tag ("MOBILE" or "EMAIL"), the contact value and an allow-edit flag to the caller, which
 * opens the profile OTP screen.
 */
package tech.dorbevex.retailer.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.core.model.MobileDashboardDto
import tech.dorbevex.retailer.core.model.UserDto
import tech.dorbevex.retailer.core.ui.components.DorbeVexEmblemLogo
import tech.dorbevex.retailer.ui.dashboard.StatusPill

/** Name, role and own VLE id of the signed-in user, with the same fallbacks as the drawer header. */
@Composable
internal fun ProfileUserHeader(user: UserDto, dashboard: MobileDashboardDto) {
    val name = user.name.takeIf { it.isNotBlank() } ?: "Partner"
    val role = user.accountRole.replaceFirstChar { it.uppercase() }
    val vleCode = dashboard.accountVle.ownVle?.id?.let { "VLE $it" }
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .background(MaterialTheme.colorScheme.primaryContainer, RoundedCornerShape(13.dp)),
                contentAlignment = Alignment.Center
            ) { DorbeVexEmblemLogo(Modifier.size(36.dp)) }
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text(
                    text = listOfNotNull(role, vleCode).joinToString(" · "),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}

/** The view model's status banner text (results of password change and quick-unlock actions). */
@Composable
internal fun StatusBannerView(message: String) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
    ) {
        Text(
            text = message,
            modifier = Modifier.padding(12.dp),
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Registered mobile and email with VERIFIED/PENDING pills. As in the VLE contact step, an
 * unverified contact passes allow-edit only when it is blank, and a verified one always passes
 * true, so the OTP screen lets the user enter a different contact.
 */
@Composable
internal fun ProfileContactSection(
    email: String,
    mobile: String?,
    emailVerified: Boolean,
    mobileVerified: Boolean,
    onVerifyEmail: (String, String, Boolean) -> Unit,
    onVerifyMobile: (String, String, Boolean) -> Unit,
) {
    val mobileValue = mobile.orEmpty()
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text("Contact Verification", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            ContactRow(label = "WhatsApp Mobile", value = mobileValue, verified = mobileVerified)
            if (!mobileVerified) {
                Button(
                    onClick = { onVerifyMobile("MOBILE", mobileValue, mobileValue.isBlank()) },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Verify WhatsApp") }
            } else {
                OutlinedButton(
                    onClick = { onVerifyMobile("MOBILE", mobileValue, true) },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Change Mobile") }
            }
            HorizontalDivider()
            ContactRow(label = "Email", value = email, verified = emailVerified)
            if (!emailVerified) {
                Button(
                    onClick = { onVerifyEmail("EMAIL", email, email.isBlank()) },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Verify Email") }
            } else {
                OutlinedButton(
                    onClick = { onVerifyEmail("EMAIL", email, true) },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Change Email") }
            }
        }
    }
}

@Composable
private fun ContactRow(label: String, value: String, verified: Boolean) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(label, style = MaterialTheme.typography.labelMedium)
            Text(value.ifBlank { "Not set" }, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        }
        StatusPill(if (verified) "VERIFIED" else "PENDING")
    }
}
