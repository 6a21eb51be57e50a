/*
 * Receives Amazon in-app purchasing callbacks and hands each response to an AsyncTask, so the
 * handling runs on a background thread. Once the SDK reports it is available, the observer asks
 * for the user id. The id task stores that id in currentUser and then requests purchase updates,
 * starting from an offset saved in SharedPreferences under that user's name. Purchase responses
 * are sorted into success or error in the background, and onPostExecute reports the outcome to the
 * owning MainActivity on the UI thread. Item data responses are only logged.
 */
package com.lornevo.engine;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.Map;
import java.util.Set;

/**
 * This class extends the <code>BasePurchasingObserver</code> class and is used to respond to purchase requests made to the Amazon
 * Purchasing Service.
 */
public class AmazonGameObserver extends BasePurchasingObserver 
{
	private final static String TAG = "AmazonGameObserver";
	
	/**
	 * Key of the stored purchase-updates offset inside the per-user SharedPreferences file; when
	 * the key is absent, Offset.BEGINNING is used.
	 */
	private static final String OFFSET = "offset"; 
	
    /**
     * Id of the user last reported by the SDK, null until a user id or purchase response sets it;
     * both the purchase task and the user id task write it, and the preferences lookups use it as
     * the file name.
     */
    private String currentUser;

    // make the currentUser accessible through Getters and Setters
    String getCurrentUser() {
            return currentUser;
    }

    void setCurrentUser(String currentUser) {
            this.currentUser = currentUser;
    }
    
    /**
     * Activity that supplies SharedPreferences and receives the purchase result callbacks.
     */
    MainActivity baseActivity;
	
    
    
	
	public AmazonGameObserver( MainActivity aBaseActivity )
	{
		super( aBaseActivity );
		
		Log.e( TAG, "GameObserver" );
		
		baseActivity = aBaseActivity;
	}
	
	
	@Override
	public void onSdkAvailable(final boolean isSandboxMode) 
	{
	
		Log.e( TAG, "onSdkAvailable recieved: Response -" + isSandboxMode );
		// First step of the chain; the answer arrives in onGetUserIdResponse.
		PurchasingManager.initiateGetUserIdRequest();
	  
	}
	
	@Override
	public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) 
	{
		
		Log.e( TAG, "onGetUserIdResponse recieved: Response -" + getUserIdResponse );
		Log.e( TAG, "RequestId:" + getUserIdResponse.getRequestId() );
		Log.e( TAG, "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus() );

		// The id is stored in the background, and the task's onPostExecute then starts the
		// purchase updates request.
		GetUserIdAsyncTask getUserIdAsyncTask = new GetUserIdAsyncTask();
		getUserIdAsyncTask.execute(getUserIdResponse);
	}
	
	  
	@Override
	public void onPurchaseResponse(final PurchaseResponse purchaseResponse) 
	{
		
		Log.e( TAG, "onPurchaseResponse recieved" );
		Log.e( TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus() );
		PurchaseAsyncTask purchaseAsyncTask = new PurchaseAsyncTask();
		purchaseAsyncTask.execute(purchaseResponse);
	}
	
	@Override
	public void onItemDataResponse(final ItemDataResponse itemDataResponse) 
	{
		
		Log.e( TAG, "onItemDataResponse recieved" );
		Log.e( TAG, "ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus() );
		Log.e( TAG, "ItemDataRequestId" + itemDataResponse.getRequestId() );
		ItemDataAsyncTask itemDataAsyncTask = new ItemDataAsyncTask();
		itemDataAsyncTask.execute(itemDataResponse);   
	}
	
	/**
	 * Decides success or error in doInBackground and keeps the outcome in isError and
	 * saveRequestId, which onPostExecute reads to pick the activity callback; the Boolean result
	 * is only logged.
	 */
	private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> 
	{
			
		/**
		 * With these defaults, a status that matches none of the four cases below reports an error
		 * with an empty request id.
		 */
		String saveRequestId = "";
		Boolean isError = true;
		
		@Override
		protected Boolean doInBackground(final PurchaseResponse... params) 
		{
			
			Log.e( TAG, "PurchaseAsyncTask doInBackground" );
			
			Boolean result = false;
			
			PurchaseResponse purchaseResponse = params[0];
			final String requestId = purchaseResponse.getRequestId();

			// if this is a new user, we need to get the new user's receipt history
			final String currentUser = AmazonGameObserver.this.currentUser;
			// currentUser is null before any user id has arrived, so equals returns false and the
			// first response also counts as a user switch, which triggers a purchase updates
			// request from that user's saved offset or from the beginning.
			if (!purchaseResponse.getUserId().equals(currentUser)) 
			{
				AmazonGameObserver.this.setCurrentUser(purchaseResponse.getUserId());
				
				// getCurrentUser already returns the id set on the line above, so this reads the
				// new user's preferences file.
				final String requiredOffset = baseActivity.getSharedPreferences(getCurrentUser(), Context.MODE_PRIVATE).getString(OFFSET, Offset.BEGINNING.toString());
				PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(requiredOffset));
			}
			
			final PurchaseResponse.PurchaseRequestStatus purchaseRequestStatus = purchaseResponse.getPurchaseRequestStatus();

			switch ( purchaseRequestStatus ) 
			{
				case SUCCESSFUL:
					Log.e( TAG, "SUCCESSFUL" ); 
					final Receipt receipt = purchaseResponse.getReceipt();
					// The item type is only logged; CONSUMABLE, ENTITLED and SUBSCRIPTION are all
					// treated alike as success.
					switch (receipt.getItemType()) 
					{
						case CONSUMABLE:
							Log.e( TAG, "CONSUMABLE" );
							break;
						case ENTITLED:
							Log.e( TAG, "ENTITLED" );
							break;
						case SUBSCRIPTION:
							Log.e( TAG, "SUBSCRIPTION" );
							break;
					}
					result = true;
					saveRequestId = requestId;
					isError = false;
					break;
				// An item the user already owns counts as success, so the activity gets
				// OnAmazonPurchaseGotten just as for a new purchase.
				case ALREADY_ENTITLED:
					Log.e( TAG, "ALREADY_ENTITLED" );
					result = true;
					saveRequestId = requestId;
					isError = false;
					break;
				case FAILED:
					Log.e( TAG, "Failed purchase for request" );
					result = false;
					saveRequestId = requestId;
					isError = true;
					break;
				case INVALID_SKU:
					Log.e( TAG, "Invalid Sku for request " );
					result = false;
					saveRequestId = requestId;
					isError = true;
					break;
			}
			
			return result;
		}
			
		@Override
		protected void onPostExecute(final Boolean result) 
		{
			
			Log.e( TAG, "PurchaseAsyncTask onPostExecute " + result );
			
			super.onPostExecute(result);
			
			// Branches on isError rather than result; each case above sets the two together.
			if( isError )
			{
				baseActivity.OnAmazonPurchaseError( saveRequestId );
			}
			else
			{
				baseActivity.OnAmazonPurchaseGotten( saveRequestId );
			}
		}
	}
	
	private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> 
	{

		@Override
		protected Boolean doInBackground(final GetUserIdResponse... params) 
		{
			
			Log.e( TAG, "GetUserIdAsyncTask doInBackground" );
			
			GetUserIdResponse getUserIdResponse = params[0];
			
			// Only a SUCCESSFUL status stores the id; otherwise currentUser keeps its old value
			// and onPostExecute starts no update request.
			if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL)
			{
				final String userId = getUserIdResponse.getUserId();
				Log.e( TAG, "onGetUserIdResponse: ok " + userId );
				AmazonGameObserver.this.setCurrentUser(userId);
			
				return true;
			}
			else
			{
				Log.e( TAG, "onGetUserIdResponse: Unable to get user ID." );
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(final Boolean result) 
		{
			
			super.onPostExecute(result);
			Log.e( TAG, "GetUserIdAsyncTask onPostExecute " + result );
			
			if (result) 
			{
				// Runs on the UI thread after the id was stored; the offset string is read from
				// the preferences file named after the user and turned back into an Offset.
				final String requiredOffset = baseActivity.getApplicationContext().getSharedPreferences(getCurrentUser(), Context.MODE_PRIVATE).getString(OFFSET, Offset.BEGINNING.toString());
				PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(requiredOffset));
			}
		}
	}
	
	private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> 
	{
		
		@Override
		protected Void doInBackground(final ItemDataResponse... params) 
		{
			ItemDataResponse itemDataResponse = params[0];

			Log.e( TAG, "ItemDataAsyncTask doInBackground" );
			
			switch (itemDataResponse.getItemDataRequestStatus()) {
				// No break here: after the unavailable SKUs are logged, control falls through to
				// SUCCESSFUL, so the available items are listed as well.
				case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
					// get unavailable SKUs
					final Set<String> unavailableSkus = itemDataResponse.getUnavailableSkus();
					// log unavailable SKUs
					for (final String unavailableSku : unavailableSkus) 
					{
						Log.e( TAG, "Unavailable SKU:" + unavailableSku );
					}
				case SUCCESSFUL:
					// get digital items and cycle through them
					final Map<String, Item> items = itemDataResponse.getItemData();
					for (final String key : items.keySet()) 
					{
						final Item item = items.get(key);
						Log.e( TAG, String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", item.getTitle(), item.getItemType(), item.getSku(), item.getPrice(), item.getDescription()) );
					}
					break;
				case FAILED:
					Log.e( TAG, "ItemDataAsyncTask FAILED");
					break; 
			}
			return null;
		}
	}
	
}
