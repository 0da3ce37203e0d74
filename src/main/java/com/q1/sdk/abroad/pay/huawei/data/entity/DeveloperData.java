/*
 * Holds the four identifiers read from a purchase's developerPayload JSON.
 * DataUtils.getPaymentInfo fills it through Gson, which matches JSON keys to these field names,
 * and then maps orderNo, orderId, userid and actorid to the order number, SDK order id, user id
 * and role id.
 */
package com.q1.sdk.abroad.pay.huawei.data.entity;

public class DeveloperData {
	private String orderNo;
	private String orderId;
	private String userid;
	private String actorid;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getActorid() {
		return actorid;
	}

	public void setActorid(String actorid) {
		this.actorid = actorid;
	}

	/**
	 * The only constructor is private and reads from a Builder, so code outside the class gets
	 * instances from Builder or from Gson.
	 */
	private DeveloperData(Builder builder) {
		orderNo = builder.orderNo;
		orderId = builder.orderId;
		userid = builder.userid;
		actorid = builder.actorid;
	}

	public static final class Builder {
		private String orderNo;
		private String orderId;
		private String userid;
		private String actorid;

		public Builder () {}

		public Builder orderNo(String val) {
			orderNo = val;
			return this;
		}

		public Builder orderId(String val) {
			orderId = val;
			return this;
		}

		public Builder userid(String val) {
			userid = val;
			return this;
		}

		public Builder actorid(String val) {
			actorid = val;
			return this;
		}

		public DeveloperData build() {
			return new DeveloperData(this);
		}
	}
}
