/*
 * Lets the user set a lamp color and pick a lighting effect, sending each choice to the host
 * LampActivity through sendCommand with code 209 for colors and 210 for effects. A color can come
 * from three number fields, a color picker or six swatches. Picker and swatch changes update red,
 * green and blue, then a delayed main-thread message resets the swatches that were not chosen and
 * rewrites the fields. Effects appear in a ListView whose adapter highlights the selected effect.
 * onCreateView must run initViews before any listener fires, because that is where the views and
 * the activity reference are filled in.
 */
package com.jaltato.sijixing.fragments

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.jaltato.sijixing.R
import com.jaltato.sijixing.activitys.LampActivity
import com.jaltato.sijixing.views.ColorPickView
import com.jaltato.sijixing.views.CustomColorTextView

class LampFragment : Fragment() {
    private var picker: ColorPickView? = null
    private var activity: LampActivity? = null
    private var animationList: ListView? = null
    private var redInput: EditText? = null
    private var greenInput: EditText? = null
    private var blueInput: EditText? = null
    private var setButton: TextView? = null
    private var rootView: View? = null
    private var colorLayout: LinearLayout? = null
    private var adapter: EffectAdapter? = null
    private var colorTextViews = ArrayList<CustomColorTextView>()
    private var effects = ArrayList<Effect>()
    /**
     * Shared by both commands. The third sendCommand argument always equals the number of leading
     * bytes just written. Bytes 1 and 2 keep old color values after an effect command, and byte 3
     * is never written here.
     */
    private var colorBytes = ByteArray(4)
    /**
     * Holds -1 until an effect is tapped, then holds that effect's id. getView compares it with
     * position + 1.
     */
    private var selectedEffect = -1


    private fun initViews() {
        redInput = rootView?.findViewById(R.id.edi_color_red)
        greenInput = rootView?.findViewById(R.id.edi_color_green)
        blueInput = rootView?.findViewById(R.id.edi_color_blue)
        setButton = rootView?.findViewById(R.id.grb_color_set)
        setButton?.setOnClickListener {
            // If any field is empty or not a number, all three values become 255 and the fields
            // are rewritten to match.
            try {
                red = redInput?.getText().toString().toInt()
                green = greenInput?.getText().toString().toInt()
                blue = blueInput?.getText().toString().toInt()

            } catch (e: Exception) {
                red = 255
                green = 255
                blue = 255
                updateInputs()
            }
            // A value such as 300 fails this check and only shows the toast. In-range values are
            // narrowed by toByte, so 200 is stored as the signed byte -56 with the same bit
            // pattern.
            if (blue!! in 0..255 && red!! in 0..255 && green!! in 0..255) {
                colorBytes[0] = red!!.toByte()
                colorBytes[1] = green!!.toByte()
                colorBytes[2] = blue!!.toByte()
                getLampActivity()?.sendCommand(209, colorBytes, 3)
            } else {
                Toast.makeText(getLampActivity(), "颜色范围必须是0-255", Toast.LENGTH_SHORT).show()
            }
        }
        // This throws if the host is not a LampActivity. It also replaces any value passed earlier
        // through setActivity.
        activity = getActivity() as LampActivity?
        colorLayout = rootView?.findViewById<LinearLayout>(R.id.lin_color)!!
        picker = rootView?.findViewById(R.id.color_picker_view)
        picker?.setOnColorChangedListener(colorListener)
        // One params object serves all six swatches. The fixed 100 by 100 pixel size replaces
        // WRAP_CONTENT.
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.weight = 1F
        params.height = 100
        params.width = 100
        params.marginStart = 40
        // Creates six swatches with color ids 1–6, replacing those of an earlier view. The refresh
        // handler loops over indices 0–5, so this count and that loop must stay equal.
        colorTextViews.clear()
        for (i in 1..6) {
            val view = CustomColorTextView(getActivity())
            view?.setColorID(i)
            view?.setMyOnClickListener(textListener)
            colorTextViews.add(view)
            colorLayout!!.addView(view, params)
        }

        animationList = rootView?.findViewById<ListView>(R.id.list_anim)
        // The list is cleared before refilling so a rebuilt view does not duplicate rows. The ids
        // 1 to 4 follow the row order, which the highlight test in getView depends on.
        effects.clear()
        effects.add(Effect(1, "七彩流水"))
        effects.add(Effect(2, "红白流动"))
        effects.add(Effect(3, "正向蓝底红点跑动"))
        effects.add(Effect(4, "反向蓝底红点跑动"))
        // The adapter is kept across view rebuilds and reads effects and selectedEffect each time
        // a row is drawn.
        if (adapter == null) {
            adapter = EffectAdapter()
        }
        animationList?.setAdapter(adapter)
        // getItemId returns the position, so tapping the third row gives id 2, which yields effect
        // id 3 and selectedEffect 3. The redraw then highlights position 2, since 3 == 2 + 1.
        animationList?.setOnItemClickListener { _, _, _, id ->
            selectedEffect = effects.get(id.toInt()).id!!
            colorBytes[0] = selectedEffect.toByte()
            getLampActivity()?.sendCommand(210, colorBytes, 1)
            adapter?.notifyDataSetChanged()
        }
    }


    private fun updateInputs() {
        blueInput?.setText("$blue")
        redInput?.setText("$red")
        greenInput?.setText("$green")

    }

    /**
     * initViews overwrites this value when the view is created.
     */
    fun setActivity(lampActivity: LampActivity?) {
        activity = lampActivity
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.lamp_fragment, container, false)
        initViews()
        return rootView!!
    }

    /**
     * Returns null before onCreateView has run, so the ?. calls in the listeners skip sending in
     * that case.
     */
    fun getLampActivity(): LampActivity?{
        return activity;
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class EffectAdapter : BaseAdapter() {
        override fun getItem(position: Int): Effect? {
            return effects[position]
        }

        override fun getCount(): Int {
            return effects.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Rows reuse convertView through the ViewHolder stored in its tag. The list_bt_item layout
         * is shared, so the address and state fields are hidden and only the name is shown.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var view = convertView
            var holder: ViewHolder
            if (view == null) {
                holder = ViewHolder()
                view = LayoutInflater.from(activity).inflate(R.layout.list_bt_item, parent, false)
                holder.nameView = view.findViewById(R.id.name)
                holder.addressView = view.findViewById(R.id.adress)
                holder.stateView = view.findViewById(R.id.state)
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }
            var textView = holder.nameView
            textView?.text = effects[position].name

            if (selectedEffect == position + 1) {
                textView?.setTextColor(Color.parseColor("#FA7254"));
            } else {

                textView?.setTextColor(Color.parseColor("#000000"));
            }
            textView = holder.addressView
            textView!!.visibility = View.GONE
            textView = holder.stateView
            textView!!.visibility = View.GONE
            return view
        }

        private inner class ViewHolder {
            var nameView: TextView? = null
            var addressView: TextView? = null
            var stateView: TextView? = null
        }


    }

    /**
     * The click handler applies !! to id, so every entry added to effects needs a non-null id.
     */
    inner class Effect(
        var id: Int?, var name: String?
    )


    /**
     * Holds the id of the last tapped swatch, or -1 if none has been tapped. The picker never
     * changes it, so a tapped swatch keeps its state through later picker moves.
     */
    private var colorId = -1

    /**
     * Sends nothing by itself. A picked color only reaches the fields after the delay and goes out
     * when the set button is pressed.
     */
    private var colorListener: ColorPickView.OnColorChangedListener = object : ColorPickView.OnColorChangedListener {
        override fun onColorChange(color: Int) {
            red = Color.red(color)
            green = Color.green(color)
            blue = Color.blue(color)

            // Cancelling the pending message before posting a new one debounces a drag. The
            // refresh runs once, 200 ms after the last change.
            resetHandler.removeMessages(refreshMessage)
            resetHandler.sendMessageDelayed(resetHandler.obtainMessage(refreshMessage), 200L)

        }
    }

    /**
     * Unlike the picker, a tapped swatch sends its color at once and then schedules the same
     * refresh.
     */
    private var textListener: CustomColorTextView.CustomColorTextViewListenner =
        object : CustomColorTextView.CustomColorTextViewListenner {
            override fun changeColoer(id: Int, r: Int, g: Int, b: Int) {
                colorId = id
                colorBytes[0] = r.toByte()
                colorBytes[1] = g.toByte()
                colorBytes[2] = b.toByte()
                getLampActivity()?.sendCommand(209, colorBytes, 3)
                red = r
                green = g
                blue = b
                resetHandler.removeMessages(refreshMessage)
                resetHandler.sendMessageDelayed(resetHandler.obtainMessage(refreshMessage), 200L)

            }
        }

    // Message code that resets the color swatches and refreshes the input fields
    private val refreshMessage = 0x10
    /**
     * These values are shared by the set button, both listeners and updateInputs, and the refresh
     * handler writes them into the fields.
     */
    var red: Int? = 0
    var green: Int? = 0
    var blue: Int? = 0

    /**
     * Bound to the main looper, so the refresh touches views on the UI thread.
     */
    private var resetHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun dispatchMessage(msg: Message) {
            super.dispatchMessage(msg)
            if (msg.what==refreshMessage){
                for (i in 0..5) {
                    // Each swatch whose id differs from colorId returns to its default state.
                    // While colorId is still -1, all six are reset.
                    if (colorTextViews.get(i)==null || colorTextViews.get(i).colorId!= colorId) {
                        colorTextViews.get(i)?.setdefState()
                    }
                }
                updateInputs()
            }

        }
    }


    companion object {
        /**
         * Returns a fragment with no arguments. The activity reference is filled in later by
         * initViews or setActivity.
         */
        fun newInstance(): LampFragment {
            return LampFragment()
        }
    }


}
