package com.zaltedor.app

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.chip.Chip
import com.zaltedor.app.databinding.ActivityEqualizerBinding

/**
 * Equalizer on the playback service's live engine: master switch, presets, one slider per band,
 * bass boost, virtualizer and loudness. Without the service a detached engine still stores the
 * switch and the effect strengths; bands and presets need a bound audio session.
 */
class EqualizerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityEqualizerBinding
    private lateinit var settings: AppSettings
    private val detached by lazy { EqualizerEngine(settings) }
    /** The running service's engine when there is one, so settings reach the live effects. */
    private val engine: EqualizerEngine get() = PlaybackService.liveEqualizer ?: detached
    /** Set while views are filled from the stored values, so that filling them stores nothing. */
    private var rendering = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Theme_Zaltedor)
        binding = ActivityEqualizerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        settings = AppSettings.get(this)
        binding.eqClose.setOnClickListener { onCloseClick(this, it) }
        binding.eqMasterSwitch.setOnCheckedChangeListener { btn, on -> onMasterToggled(this, btn, on) }
        binding.eqBassBoost.max = 1000
        binding.eqVirtualizer.max = 1000
        binding.eqLoudness.max = 2000
        onSlide(binding.eqBassBoost) { engine.setBassBoostStrength(it) }
        onSlide(binding.eqVirtualizer) { engine.setVirtualizerStrength(it) }
        onSlide(binding.eqLoudness) { engine.setLoudnessGain(it) }
    }

    override fun onResume() {
        super.onResume()
        // Rendered on every resume, since the service may have bound a session meanwhile.
        render()
    }

    private fun render() {
        rendering = true
        val bound = engine.numberOfBands() > 0
        binding.eqHint.visibility = if (bound) View.GONE else View.VISIBLE
        binding.eqMasterSwitch.isChecked = settings.equalizerEnabled
        binding.eqBassBoost.progress = settings.bassBoostStrength
        binding.eqVirtualizer.progress = settings.virtualizerStrength
        binding.eqLoudness.progress = settings.loudnessGainMb
        renderPresets()
        renderBands()
        rendering = false
        refreshLabels()
    }

    private fun refreshLabels() {
        binding.eqBassBoostValue.text = "${settings.bassBoostStrength / 10}%"
        binding.eqVirtualizerValue.text = "${settings.virtualizerStrength / 10}%"
        binding.eqLoudnessValue.text = db(settings.loudnessGainMb)
    }

    /** One chip per preset; the stored preset name is the marked one. */
    private fun renderPresets() {
        binding.eqPresets.removeAllViews()
        val current = settings.equalizerPresetName
        engine.customPresets.forEach { preset ->
            binding.eqPresets.addView(Chip(this).apply {
                text = preset.name
                isCheckable = true
                isChecked = preset.name == current
                setChipBackgroundColorResource(R.color.bg_card)
                setTextColor(getColor(R.color.white))
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { marginEnd = (8 * resources.displayMetrics.density).toInt() }
                setOnClickListener { onPresetButtonClick(this@EqualizerActivity, preset, it) }
            })
        }
    }

    /** One row per band: centre frequency, level and a slider over bandRange. */
    private fun renderBands() {
        binding.eqBands.removeAllViews()
        val e = engine
        val range = e.bandRange()
        val min = range[0].toInt()
        val levels = e.bandLevels()
        for (band in 0 until e.numberOfBands()) {
            val hz = e.bandCenterHz(band)
            val freq = if (hz >= 1000) "%.1f kHz".format(hz / 1000f) else "$hz Hz"
            val label = TextView(this).apply { setTextColor(getColor(R.color.text_secondary)) }
            val level = levels.getOrElse(band) { 0 }.toInt()
            label.text = "$freq  ${db(level)}"
            val bar = SeekBar(this).apply {
                max = range[1] - min
                progress = level - min
            }
            onSlide(bar) { p ->
                e.setBandLevel(band, (p + min).toShort())
                label.text = "$freq  ${db(p + min)}"
            }
            binding.eqBands.addView(label)
            binding.eqBands.addView(bar)
        }
    }

    /** Runs [store] on every change of [bar] made outside [render], then refreshes the labels. */
    private fun onSlide(bar: SeekBar, store: (Int) -> Unit) {
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (rendering) return
                store(progress)
                refreshLabels()
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /** Millibels as signed decibels: 250 gives "+2.5 dB". */
    private fun db(mb: Int) = "%+.1f dB".format(mb / 100f)

    companion object {
        @JvmStatic
        fun onCloseClick(activity: EqualizerActivity, view: View) = activity.finish()

        @JvmStatic
        fun onMasterToggled(activity: EqualizerActivity, button: CompoundButton, checked: Boolean) {
            if (activity.rendering) return
            activity.engine.setMasterEnabled(checked)
        }

        /** Applies the preset (stored with its bands) and re-renders the marks and band sliders. */
        @JvmStatic
        fun onPresetButtonClick(activity: EqualizerActivity, preset: EqualizerEngine.Preset, view: View) {
            activity.engine.applyPreset(preset)
            activity.render()
        }
    }
}
