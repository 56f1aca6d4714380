import com.lorsaza.management.StartSEImpl;

public class StartSE {

	public static void main(String[] args) {
        // run the main thread with default priority
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY); 
	    StartSEImpl.main(args);
	}

}
