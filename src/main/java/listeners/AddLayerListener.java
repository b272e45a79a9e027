package listeners;

/**
 * Receiver of the layer picked in an AddLayerButton; SpinnerSelectionListener3 (kind 3) reaches the
 * Develop screen through it (DevelopRef).
 */
public abstract class AddLayerListener {
}
