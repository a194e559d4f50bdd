package ado.com.nax.models;

import java.io.Serializable;

/**
 * A discount group of a customer. Customer carries a list of them; nothing reads their contents.
 */
public class CustomerDiscountsGroup implements Serializable {
}
