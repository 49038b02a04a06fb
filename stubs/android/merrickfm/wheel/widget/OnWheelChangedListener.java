// Stand-in for the merrickfm wheel widget's OnWheelChangedListener: told of every change of a wheel's
// current item.
package merrickfm.wheel.widget;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
