/*
 * Keeps one lazily created stack of activities for the whole process. Callers push each activity,
 * peek returns the most recently pushed one, and finishAll finishes and removes activities from
 * the top down until the stack is empty.
 */
package unnamed;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {
    private static ActivityStack instance;
    private Stack<Activity> activityStack;
    private ActivityStack(){

    }
    public static ActivityStack getInstance(){
        if(instance == null){
            instance = new ActivityStack();
        }
        return instance;
    }
    public void push(Activity activity){
        if(activityStack==null){
            activityStack = new Stack<>();
        }
        activityStack.add(activity);
    }
    public Activity peek(){
        // lastElement throws when the stack is empty, and the stack field is still null until the
        // first push.
        return activityStack.lastElement();
    }
    public void finishActivity(Activity activity){
        if(activityStack!=null && activityStack.size()>0 && activity!=null){
            activity.finish();
            // The activity is finished before it is removed, so finishAll's loop shrinks by one on
            // each pass.
            activityStack.remove(activity);
        }
    }
    public void finishAll(){
        if(activityStack!=null){
            while (activityStack.size()>0){
                Activity activity = peek();
                if(activity==null) break;
                finishActivity(activity);
            }
        }
    }

}
