/*
 * Ranks users by the ratings in their reports and shows the top entries as a list. One read of
 * every user's reports under ReportUser builds a ReportUser entry per qualifying user, and the
 * entries are then sorted by score. For the first UserTotal entries, the screen fetches the
 * Certified profile and merges it into the same list objects that myAdapter renders. All of this
 * shares the one ReportUser_list, so its order must be fixed before the profile lookups start.
 * After ranking, the progress views are hidden and the signed-in user's money balance is reduced
 * by 5 through a transaction.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

public class RaitingUserActivity  extends Activity {
	
    private myAdapter mAdapter;
    private ListView Myview;
    private FirebaseAuth mAuth;
    DatabaseReference ReportRef;
    private ArrayList<ReportUser> ReportUser_list;
  
    /**
     * Millisecond thresholds used by TimeFormat: t_hour spans a full 24 hours, t_minute one hour
     * and t_online 15 minutes, while minute1 and hour1 are the divisors that turn an elapsed span
     * into a count.
     */
    public static final long t_hour = 24*60*60*1000; //86400000
    public static final long t_minute = 60*60*1000; //3600000
    public static final long t_online = 15*60*1000; //900000
    public static final long minute1 = 60*1000; //60000
    public static final long hour1 = 60*60*1000; //3600000
    
    /**
     * Entry i equals 2 to the power i, so each entry isolates bit i; getView indexes it by an
     * integer resource and by 1 and 8 to test single bits of fullversion.
     */
    private int[] mask = { 1, 2, 4 , 8,16,32,64,128,256};
    
   /**
    * Caps both how many top entries get a profile lookup and how many rows the adapter reports.
    */
   int UserTotal = 100;
   
   /**
    * Progress indicators shown while loading; they are hidden once the report read succeeds or
    * fails.
    */
   private LottieAnimationView animFind;
   TextView t_dosearch;
    
    

   /**
    * Adds money (negative to charge) to the signed-in user's Certified/<uid>/money inside a
    * transaction, so a concurrent change makes the handler rerun on fresh data instead of being
    * overwritten. A missing balance starts at money itself, e.g. null becomes -5 for
    * TakeMoney(-5). Nothing happens when nobody is signed in, and the completion result is
    * ignored.
    */
   private void TakeMoney(final int money){
		    if (mAuth.getCurrentUser() != null) {
		   FirebaseDatabase.getInstance().getReference().child("Certified/"+mAuth.getCurrentUser().getUid()).child("money").runTransaction(new Transaction.Handler() {
		    @Override
		    public Transaction.Result doTransaction(MutableData mutableData) {
		        Long p = mutableData.getValue(Long.class);
		        if (p==null) {
		            mutableData.setValue(money);            
		         } else {           
	            	mutableData.setValue(p+money);
		         } 
		        return Transaction.success(mutableData);
		    }

		    @Override
		    public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
		    	
		    }
		});
	    }
}

	
   /**
    * Turns a past epoch-millisecond timestamp into a label by subtracting it from the current
    * clock. A future time gives an empty string and up to 15 minutes gives "online". Under an hour
    * gives whole minutes, e.g. 40 minutes ago is 2400000/60000 = 40. One to 24 hours gives whole
    * hours with the hour string appended directly, and anything older gives the date as
    * dd-MM-yyyy.
    */
   public String TimeFormat(long time){
	   
	   long TimeNow = new Date().getTime();
	   long t_result = TimeNow-time;
	   String Stringtiem = "";
	   
	
	   
	   if(t_result<0) return Stringtiem;
	   
	    if ( t_result<=t_online)
	    	Stringtiem = "online";
	   
   
	   if ( t_result>t_online && t_result<t_minute)
		 	 Stringtiem = Long.toString(t_result/minute1)+" "+getResources().getString(R.string.minute);
	  
    if ( t_result>=t_minute && t_result<=t_hour)
	 	 Stringtiem = Long.toString(t_result/hour1)+getResources().getString(R.string.hour);

    
     if ( t_result>t_hour) {
	 	 CharSequence result = DateFormat.format("dd-MM-yyyy", time);
	 	 Stringtiem = result.toString();
     }
	   
	    return Stringtiem;

  }
	   
	   
    /**
     * Sets up the views and leaves at once when nobody is signed in, so the list and adapter are
     * only created for a signed-in user. The adapter is attached to the still-empty list before
     * the one-shot read of all reports starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.city_main2);
	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	setTitle(getResources().getString(R.string.traiting));
	
	t_dosearch = (TextView)findViewById(R.id.dosearch);
	
	animFind = (LottieAnimationView)findViewById(R.id.animationView);
	
	
	
	mAuth = FirebaseAuth.getInstance();
	if (mAuth.getCurrentUser()==null)
	{
		finish();
		return;
	}
	
	
	 ReportUser_list = new ArrayList<ReportUser>();
	
	
   Myview = (ListView) findViewById(R.id.list_of_city);
   mAdapter = new myAdapter(this);
   Myview.setAdapter(mAdapter); 

   
  
   
   ReportRef = FirebaseDatabase.getInstance().getReference().child("ReportUser/");
   
   

   ReportRef.addListenerForSingleValueEvent(new ValueEventListener() {
	
	@Override
	public void onDataChange(DataSnapshot dataSnapshot) {
		
		// Emptying the list first keeps a repeated delivery from duplicating entries.
		ReportUser_list.clear();
	       double raiting=0;
		
		final long UserCount = dataSnapshot.getChildrenCount();
		
		for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
			ReportUser usescore = new ReportUser();
			
			   usescore.uID = childSnapshot.getRef().getKey();
	
			   long posetil = 0;
			   long totalscore = 0;
			   long notcommercscore = 0;
			    
			    if (childSnapshot.getChildrenCount()>0){  
   
			    	// Each child under a user is one report. Reports without a notreal child add
			    	// to notcommercscore and posetil, and every report adds to totalscore.
			    	for (DataSnapshot childSnapshotMsgID : childSnapshot.getChildren()) {
			                 
			      
			                                     
			                        Integer notcomerc = childSnapshotMsgID.child("notreal").getValue(Integer.class);
                                     
                                     if(notcomerc==null){
                                       notcommercscore+=childSnapshotMsgID.child("messageRaiting").getValue(int.class);
			                           posetil++;
                                     }

			                        totalscore+=childSnapshotMsgID.child("messageRaiting").getValue(int.class);
			   
			        } //childSnapshotMsgID-UID Сообщений
			    	
        } //childSnapshotUID - Все сообщениея от юзера
			    
			    
	      
			    float trust = 0;
			    float commercsckor = 0;
			     
			       // Both averages stay 0 when their sum is 0. A positive notcommercscore implies
			       // posetil is at least 1, so that division never divides by zero.
			       if (totalscore>0)
			    	   trust = totalscore/(float)childSnapshot.getChildrenCount();
			       
			       if (notcommercscore>0)
			    	   commercsckor = notcommercscore/(float)posetil;
			   
			 
			       
			       
			      
			       usescore.zvezda = trust;
			       // The score rewards both a mean above 4 and more qualifying reports. Ratings 5,
			       // 5, 4 give mean 14/3 ≈ 4.67 and (4.67 - 4) * sqrt(3) ≈ 1.15, while the same
			       // mean over 12 reports gives ≈ 2.31.
			       raiting = (commercsckor-4.0f)*Math.sqrt(posetil);
			       usescore.raiting = raiting;
			       usescore.report = (int) childSnapshot.getChildrenCount();
			       
			       // Only users with more than two qualifying reports and a mean strictly above 4
			       // are kept, so every listed raiting is positive.
			       if(commercsckor>4.0f && posetil>2){
			       ReportUser_list.add(usescore);
			       }
			       
			}// childSnapshot-Каждый пользователь
   
   
					     // Bubble sort into descending raiting order: each pass k carries the
					     // smallest remaining score to index k. It finishes before any profile
					     // lookup starts, so the positions captured below stay valid.
					     for(int k=ReportUser_list.size()-1; k>0; k--){

							    for (int i=0; i<k; i++){
								
								    if (ReportUser_list.get(i).raiting<ReportUser_list.get(i+1).raiting){
								    ReportUser temp = ReportUser_list.get(i);
								    ReportUser_list.set(i, ReportUser_list.get(i+1));
								    ReportUser_list.set(i+1, temp);
								    }
							    }
				      } //k
					     
                          
       
                // u is the smaller of the list size and UserTotal, matching the adapter's
                // getCount.
                int u = 0;
            	if(ReportUser_list.size()<UserTotal)
            	u = ReportUser_list.size();
            	else
            	u = UserTotal;
		     
		     
		        // One profile lookup per shown user. Each callback writes into the entry at its
		        // own captured position, so the list must not be reordered or shrunk while lookups
		        // are pending.
		        for(int k=0; k<u; k++){

				    // A fresh local per iteration, so each anonymous listener captures its own
				    // index rather than the loop variable.
				    int position = k;
		     
				    FirebaseDatabase.getInstance().getReference().child("Certified/"+ReportUser_list.get(k).uID).addListenerForSingleValueEvent(new ValueEventListener() {
                         
					@Override
					 public void onDataChange(DataSnapshot dataSnapshot) {
			
		                // Text fields are copied only when present and non-empty, so a blank
		                // profile value leaves the entry's existing value as it is.
		                String cityString = dataSnapshot.child("displayname").getValue(String.class);
		                if(cityString!=null) {
		                	if (!cityString.equals("")){
		                  ReportUser temp = ReportUser_list.get(position);
		                  temp.displayname = cityString;
		                  ReportUser_list.set(position,temp);
		                	}
		                	}
		                
		                 cityString = dataSnapshot.child("city").getValue(String.class);
		                if(cityString!=null) {
		                	if (!cityString.equals("")){
		                  ReportUser temp = ReportUser_list.get(position);
		                  temp.city = cityString;
		                  ReportUser_list.set(position,temp);
		                	}
		                	}
		                
		                 cityString = dataSnapshot.child("img").getValue(String.class);
		                if(cityString!=null) {
		                	if (!cityString.equals("")){
		                  ReportUser temp = ReportUser_list.get(position);
		                  temp.img = cityString;
		                  ReportUser_list.set(position,temp);
		                	}
		                	}
		                
		                 // Numeric fields are copied whenever present; ReportTime, seller and
		                 // advanced are epoch-millisecond times compared with the clock in
		                 // getView.
		                 Long times = dataSnapshot.child("ReportTime").getValue(Long.class);
		                if(times!=null) {
	                  ReportUser temp = ReportUser_list.get(position);
	                  temp.ReportTime = times;
	                  ReportUser_list.set(position,temp);
		                	}
		                

		                 times = dataSnapshot.child("seller").getValue(Long.class);
		                if(times!=null) {
	                  ReportUser temp = ReportUser_list.get(position);
	                  temp.seller = times;
	                  ReportUser_list.set(position,temp);
		                	}
		                
		                 times = dataSnapshot.child("advanced").getValue(Long.class);
		                if(times!=null) {
	                  ReportUser temp = ReportUser_list.get(position);
	                  temp.advanced = times;
	                  ReportUser_list.set(position,temp);
		                	}
		                
		                
		                Integer status = dataSnapshot.child("fullversion").getValue(Integer.class);
		                if(status!=null) {
	                  ReportUser temp = ReportUser_list.get(position);
	                  temp.fullversion = status;
	                  ReportUser_list.set(position,temp);
		                	}
		                
		                
		                 status = dataSnapshot.child("status").getValue(Integer.class);
		                if(status!=null) {
	                  ReportUser temp = ReportUser_list.get(position);
	                  temp.status = status;
	                  ReportUser_list.set(position,temp);
		                	}
		                
		                // The list is redrawn after each profile arrives, so rows fill in one by
		                // one.
		                if(mAdapter!=null)
			                mAdapter.notifyDataSetChanged();
			
					}
                         
					@Override
					public void onCancelled(DatabaseError databaseError) {
						
					}
				});
		        }
		        
		        // The progress views are hidden and 5 is charged as soon as ranking ends, without
		        // waiting for the profile lookups.
		        t_dosearch.setVisibility(View.GONE);
				animFind.setVisibility(View.GONE);
				
				TakeMoney(-5);
			     
	
	}

	// A failed read hides the progress views, shows the error and charges nothing.
	@Override
	public void onCancelled(DatabaseError databaseError) {
		t_dosearch.setVisibility(View.GONE);
		animFind.setVisibility(View.GONE);
		MyCode.alert(databaseError.toString(), RaitingUserActivity.this);
	}
    });
	
}
   
   



	
	/**
	 * Renders rows straight from ReportUser_list without copying it, so each bind shows whatever
	 * the profile callbacks have written so far.
	 */
	public class myAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;

		public myAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			 if(ReportUser_list.size()<UserTotal)
					  return ReportUser_list.size();
					  else
					  return UserTotal;
		}

		/**
		 * Returns the position itself rather than the entry.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			
			
			// Recycled rows are reused, so every widget below is set on each bind to clear values
			// left by the row's previous user.
			if (view == null) {
				view = mLayoutInflater.inflate(R.layout.topuser, null);
			}
		
			
			
		       TextView messageText,messageTime, cityText,ReportText;
		       messageTime = (TextView) view.findViewById(R.id.message_time); 
		       messageText = (TextView) view.findViewById(R.id.message_text); 
		       cityText = (TextView) view.findViewById(R.id.city_text);
		   
		       ReportText = (TextView) view.findViewById(R.id.report2);
		       
		       // The average over all reports, including notreal ones, is rounded half-up to one
		       // decimal and shown with the report count. For example, 4.6666665 with 3 reports
		       // shows 4.7(3).
		       BigDecimal bd = new BigDecimal(ReportUser_list.get(position).zvezda);
		       bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
		       ReportText.setText(bd+"("+Long.toString(ReportUser_list.get(position).report)+")");
		       
		       ReportText.setTextColor(Color.BLUE);
		       
		       // The rank prefix is position+1, so the top row reads "1. name".
		       if (ReportUser_list.get(position).displayname.equals("")) 
		    	   messageText.setText("");
				else
				messageText.setText(Integer.toString(position+1)+". "+ReportUser_list.get(position).displayname);
		       
		       if (ReportUser_list.get(position).city.equals("")) 
		    	   cityText.setText("");
				else{
				   cityText.setVisibility(View.VISIBLE);
				   cityText.setText(ReportUser_list.get(position).city);
				}
				
				ImageView fotouser = view.findViewById(R.id.fotouser);
				
				 // The listener is replaced on every bind, so a recycled row opens the profile for
				 // its current position, passing uid, name and picture as extras.
				 fotouser.setOnClickListener(new View.OnClickListener() {
					   public void onClick(View b) { 
						Intent intent = new Intent(RaitingUserActivity.this, UserProfile.class);
						intent.putExtra("an.osintsev.allcoinrus.Uid",ReportUser_list.get(position).uID);
						intent.putExtra("an.osintsev.allcoinrus.username",ReportUser_list.get(position).displayname);
						intent.putExtra("an.osintsev.allcoinrus.foto",ReportUser_list.get(position).img);
						
					 startActivity(intent); // start Intent
	              
					   } 
					 });
				
				// Cancelling matters for recycled rows: a Picasso load still pending for an
				// earlier user could otherwise finish later and replace the default picture.
				if (ReportUser_list.get(position).img.equals("")) {
                      Picasso.get().cancelRequest(fotouser);
                      fotouser.setImageResource(R.drawable.deffoto);
				}
				else
					  Picasso.get().load(ReportUser_list.get(position).img).error(R.drawable.deffoto).fit().transform(new CircularTransformation(0)).into(fotouser);
		 
				
				// A ReportTime of 0 means no time; INVISIBLE keeps the row layout steady.
				if(ReportUser_list.get(position).ReportTime>0){
					messageTime.setVisibility(View.VISIBLE);
					String msgTime = TimeFormat(ReportUser_list.get(position).ReportTime);
		        	messageTime.setText(msgTime);}
		        else
		        	messageTime.setVisibility(View.INVISIBLE);
				
				ImageView status1 = view.findViewById(R.id.status);
				
				
				
			      // Each status code maps to a badge image; 0, 1 and any unlisted code hide the
			      // badge.
			      switch(ReportUser_list.get(position).status){
                  
		             case 0:
		            	 status1.setVisibility(View.GONE);
		            	 status1.setImageResource(R.drawable.nostatus);
                      break;
                      
		             case 1:
		            	 status1.setVisibility(View.GONE);
		                 status1.setImageResource(R.drawable.nostatus);
                      break;
                
		             case 2:
		            	 status1.setVisibility(View.VISIBLE);
		                 status1.setImageResource(R.drawable.partner);
                      break;
                      
                      
		             case 3:
		            	 status1.setVisibility(View.VISIBLE);
		            	 status1.setImageResource(R.drawable.verivication);
                      break;
                      
		             case 6:
		            	 status1.setVisibility(View.VISIBLE);
		            	 status1.setImageResource(R.drawable.vip);
                      break;
                      
                      
		             case 4:
		            	 status1.setVisibility(View.VISIBLE);
		            	 status1.setImageResource(R.drawable.verpartner);
                      break;
                      
                     
		             case -1:
		            	 status1.setVisibility(View.VISIBLE);
		            	 status1.setImageResource(R.drawable.auk);
                      break;
		             
		             case -3:
		            	 status1.setVisibility(View.VISIBLE);
		            	 status1.setImageResource(R.drawable.baned);
                      break;
		             
		             case -2:
		            	 status1.setVisibility(View.VISIBLE);
		                 status1.setImageResource(R.drawable.warning);
                      break;
                      
                      
                      
		             case 7:
		            	 status1.setVisibility(View.VISIBLE);
		                 status1.setImageResource(R.drawable.moder);
                      break;
                      
		                                    
		             case 8:
		            	 status1.setVisibility(View.VISIBLE);
		                 status1.setImageResource(R.drawable.admin);
                      break;
                      
		             case 9:
		            	 status1.setVisibility(View.VISIBLE);
		                 status1.setImageResource(R.drawable.robot);
                      break;

		             case -4:
		            	 status1.setVisibility(View.VISIBLE);
		                 status1.setImageResource(R.drawable.block);
                      break;

		             default:
		            	 status1.setVisibility(View.GONE);
                      break;
                      
                                               
                      
                 }
			      
			      ImageView fullver = view.findViewById(R.id.fullver);
			        // The medal shows when the fullversion bit picked by the fullmask resource is
			        // set, so that resource must lie in 0..8 to index mask. It is gold only when
			        // bits 1 and 8 (values 2 and 256) are also both set. With fullmask 1,
			        // fullversion 258 gives gold and 2 gives the plain medal.
			        if((ReportUser_list.get(position).fullversion & mask[getResources().getInteger(R.integer.fullmask)])== mask[getResources().getInteger(R.integer.fullmask)]){
			        	fullver.setVisibility(View.VISIBLE);
			        	
			        	if(!((ReportUser_list.get(position).fullversion & mask[1])!= mask[1] || (ReportUser_list.get(position).fullversion & mask[8])!= mask[8]))
         				  fullver.setImageResource(R.drawable.gold_medal);
 			        	else
 			        	 fullver.setImageResource(R.drawable.medal);
			        
			        }
			        else
			        {
			        	fullver.setVisibility(View.GONE);
			        }
			        
			        ImageView prodavec = view.findViewById(R.id.prodavec);
				      // seller and advanced hold expiry times: each badge shows only while its
				      // time is later than now.
				      if (ReportUser_list.get(position).seller>new Date().getTime())
				    	  prodavec.setVisibility(View.VISIBLE);
				      else
				    	  prodavec.setVisibility(View.GONE);
				      
				      ImageView advanced = view.findViewById(R.id.advanced);
					      if (ReportUser_list.get(position).advanced>new Date().getTime())
					    	  advanced.setVisibility(View.VISIBLE);
					      else
					    	  advanced.setVisibility(View.GONE);
			         
			         
		        

			     
			return view;
		}

	





} //myadapter

    
}
