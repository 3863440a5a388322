/*
 * Draws the Service Bite logo as static images and as an animated loading indicator with a
 * caption. The loader reads the system animator duration scale once per context. When that scale
 * is zero it swaps all animated values for fixed ones and skips the sweep. Otherwise one infinite
 * transition drives three values: a sweep position, a glow strength and a logo opacity. These feed
 * a radial glow drawn behind the logo and a white highlight band drawn across the logo's own
 * pixels.
 */
package tech.dorbevex.retailer.core.ui.components

import android.provider.Settings
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.R
import tech.dorbevex.retailer.core.ui.theme.brandOrbitalOrange
import tech.dorbevex.retailer.core.ui.theme.brandPrimary

/**
 * Only the height is fixed, so with ContentScale.Fit the width follows the drawable's aspect
 * ratio.
 */
@Composable
fun DorbeVexFullLogo(
    modifier: Modifier = Modifier,
    height: Dp = 96.dp
) {
    Image(
        painter = painterResource(R.drawable.sb_logo_full),
        contentDescription = "Service Bite",
        modifier = modifier.height(height),
        contentScale = ContentScale.Fit
    )
}

/**
 * No size is set here, so the caller's modifier alone decides how large the emblem appears.
 */
@Composable
fun DorbeVexEmblemLogo(
    modifier: Modifier = Modifier
) {
    Image(
        painter = painterResource(R.drawable.sb_logo_emblem),
        contentDescription = "Service Bite",
        modifier = modifier,
        contentScale = ContentScale.Fit
    )
}

@Composable
fun DorbeVexBrandedLoader(
    message: String,
    modifier: Modifier = Modifier,
    fullLogo: Boolean = false,
    compact: Boolean = false
) {
    val context = LocalContext.current
    // An absent setting defaults to 1f, which counts as animated, and any exception also falls
    // back to animated. Because the value is remembered per context, a change to the setting while
    // this is composed is not picked up.
    val reducedMotion = remember(context) {
        runCatching {
            !(Settings.Global.getFloat(
                context.contentResolver,
                Settings.Global.ANIMATOR_DURATION_SCALE,
                1f
            ) > 0f)
        }.getOrDefault(false)
    }

    val sweepProgress: Float
    val glowAlpha: Float
    val logoAlpha: Float
    // Fixed values used when animations are off: the glow sits at 0.16, between the animated
    // bounds, and the logo stays fully opaque. The sweep value is never drawn in this branch.
    if (reducedMotion) {
        sweepProgress = 0.5f
        glowAlpha = 0.16f
        logoAlpha = 1f
    } else {
        // All three animations share one 1750 ms duration and easing, so they stay in phase. The
        // sweep restarts each cycle, while glow and opacity run forward and back over 3500 ms.
        val transition = rememberInfiniteTransition(label = "sb_logo_sweep")
        // The range runs past 0..1 so the band begins and ends off the logo. At -0.35 the band
        // spans -0.6w to -0.05w, and at 1.35 it starts at 1.1w.
        sweepProgress = transition.animateFloat(
            initialValue = -0.35f,
            targetValue = 1.35f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 1_750, easing = FastOutSlowInEasing),
                repeatMode = RepeatMode.Restart
            ),
            label = "sweep"
        ).value
        glowAlpha = transition.animateFloat(
            initialValue = 0.12f,
            targetValue = 0.30f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 1_750, easing = FastOutSlowInEasing),
                repeatMode = RepeatMode.Reverse
            ),
            label = "glow"
        ).value
        // Applied through alpha below, so the logo's opacity varies between 0.86 and 1.
        logoAlpha = transition.animateFloat(
            initialValue = 0.86f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 1_750, easing = FastOutSlowInEasing),
                repeatMode = RepeatMode.Reverse
            ),
            label = "dim"
        ).value
    }

    val logoRes = if (fullLogo) R.drawable.sb_logo_full else R.drawable.sb_logo_emblem
    // The compact check comes first, so a compact full logo also gets 72 dp.
    val logoHeight = when {
        compact -> 72.dp
        fullLogo -> 132.dp
        else -> 112.dp
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // With the defaults, the emblem box is 140 by 130 dp, while the full logo always gets a
        // fixed 210 dp width.
        Box(
            modifier = Modifier.size(
                width = if (fullLogo) 210.dp else logoHeight + 28.dp,
                height = logoHeight + 18.dp
            ),
            contentAlignment = Alignment.Center
        ) {
            // Declared before the Image, so the glow is painted behind the logo. In a 140 by 130
            // dp box the radius is 0.62 × 130 ≈ 80.6 dp.
            Canvas(modifier = Modifier.matchParentSize()) {
                val glowRadius = size.minDimension * 0.62f
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            brandPrimary.copy(alpha = glowAlpha),
                            brandOrbitalOrange.copy(alpha = glowAlpha * 0.45f),
                            Color.Transparent
                        ),
                        center = Offset(size.width / 2f, size.height / 2f),
                        radius = glowRadius
                    ),
                    radius = glowRadius
                )
            }

            Image(
                painter = painterResource(logoRes),
                contentDescription = "Service Bite",
                modifier = Modifier
                    .height(logoHeight)
                    .fillMaxWidth()
                    .alpha(logoAlpha)
                    // Offscreen compositing so the SrcAtop sweep only tints the logo's own pixels.
                    .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
                    .drawWithContent {
                        // The logo must be drawn first, because SrcAtop only paints where
                        // destination pixels already exist.
                        drawContent()
                        if (!reducedMotion) {
                            val sweepWidth = size.width * 0.55f
                            // Example: at progress 0.5 the band runs diagonally from x = 0.25w to
                            // 0.8w. The rectangle covers the whole layer, but the gradient clamps
                            // to transparent outside its ends, so only the band shows.
                            val x = size.width * sweepProgress - size.width * 0.25f
                            drawRect(
                                brush = Brush.linearGradient(
                                    colors = listOf(
                                        Color.Transparent,
                                        Color.White.copy(alpha = 0.42f),
                                        Color.Transparent
                                    ),
                                    start = Offset(x, 0f),
                                    end = Offset(x + sweepWidth, size.height)
                                ),
                                blendMode = BlendMode.SrcAtop
                            )
                        }
                    },
                contentScale = ContentScale.Fit
            )
        }

        // Smaller gap in compact mode to match the smaller logo.
        Spacer(modifier = Modifier.height(if (compact) 8.dp else 14.dp))
        Text(
            text = message,
            modifier = Modifier.padding(horizontal = 24.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
    }
}
