package list;

import android.view.View;

/**
 * <p>
 * This interface permit a element of AdapterReciclerViewGeneric make you item that will be placed in RecyclerView.
 */
public interface ElementReciclerView
{
	/**
	 * The method has to return your XML ID.
	 *
	 * @return an int containing your XML ID.
	 */
    int getXMLid();

	/**
	 * The Method has to return your ID type.
	 *
	 * @return an int containing yours ID
	 */
    int getID();

	/**
	 * The method will be called before this object be placed on the Recycler view.
	 * <p>
	 * you should already set all the information and dont do further set on this method.
	 *
	 * @param v         The view that this object will represent. If the OnCreateHolder method was
	 *                  called, its probably representing a recycled view.
	 * @param adaptador It is the adapter used to manage this object.
	 * @param pos       Position of the item in the adapter the are being placed.
	 */
    void bindView(View v, AdapterReciclerViewGeneric adaptador, int pos);
}
